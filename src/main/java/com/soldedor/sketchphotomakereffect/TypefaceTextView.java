/*
 * A TextView that applies the font asset named by the typefaceAsset XML attribute. Loaded
 * Typefaces are cached in a static map shared by all instances, so each path is loaded from assets
 * once.
 */
package com.soldedor.sketchphotomakereffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {
	/**
	 * Keyed by asset path; the first constructor call creates it.
	 */
	private static Map<String, Typeface> mTypefaces;

	public TypefaceTextView(Context context) {
		this(context, null);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors reach here with null attrs and style 0.
	 */
	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (mTypefaces == null) {
			mTypefaces = new HashMap<String, Typeface>();
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TypefaceTextView);
		if (a != null) {
			// With no value, the default typeface stays.
			String typefaceAssetPath = a.getString(R.styleable.TypefaceTextView_typefaceAsset);

			if (typefaceAssetPath != null) {
				Typeface typeface = null;

				// On a hit the cached Typeface is reused; on a miss it is loaded and stored.
				if (mTypefaces.containsKey(typefaceAssetPath)) {
					typeface = mTypefaces.get(typefaceAssetPath);
				} else {
					typeface = Typeface.createFromAsset(context.getAssets(),
							typefaceAssetPath);
					mTypefaces.put(typefaceAssetPath, typeface);
				}

				setTypeface(typeface);
			}
			a.recycle();
		}

	}

}
