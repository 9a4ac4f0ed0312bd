/*
 * Supplies the thumbnails for a horizontal list of overlay shapes. Position 0 shows the photo at
 * the path given to the constructor, and every other position loads the asset named by its list
 * entry under the asset prefix. Rows are recycled through a holder kept in each view's tag. The
 * index stored by setSel gets a check mark, and callers must call notifyDataSetChanged afterwards
 * for it to be redrawn.
 */
package com.soldedor.sketchphotomakereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    /**
     * Caches a row's two image views so that a recycled row skips findViewById.
     */
    class Holder {
        public ImageView ivStickerListItem;
        public ImageView ivStickerSelected;
    }

    String assetPrefix;
    public static int Selected_frame;
    Context context;
    /**
     * Decoded thumbnails are cached in memory and on disk and downsampled by powers of two, and
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    String imageUri;
    /**
     * getContext() already works in this initializer because field initializers run after the
     * ArrayAdapter constructor has stored the context.
     */
    private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Index of the row that shows the check mark; it defaults to 0.
     */
    int pos;
    String path;
    List<String> values;

    public CustomArrayAdapter(Context context, List<String> values, String path) {
        super(context, R.layout.custom_data_view, values);

        this.context = context;
        this.values = values;
        assetPrefix = "assets://shape/";
        this.path = path;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A layout is inflated only when the list has no recycled row to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_data_view, parent, false);
            Holder holder = new Holder();
            holder.ivStickerListItem = convertView.findViewById(R.id.ivStickerListItem);
            holder.ivStickerSelected = convertView.findViewById(R.id.ivStickerSelected);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();

        // The first item shows the original image, the rest are overlay shapes from assets
        if (position == 0) {
            ImageLoader.getInstance().displayImage(path, holder.ivStickerListItem, options);
        } else {
            // Entry 0 of values is never loaded, because that slot shows the photo instead.
            imageUri = assetPrefix + values.get(position);
            ImageLoader.getInstance().displayImage(imageUri, holder.ivStickerListItem, options);
        }
        // Every row sets or clears the check image, since a recycled row may still carry the mark
        // from another position.
        if (position == pos)
            holder.ivStickerSelected.setImageResource(R.drawable.done);
        else
            holder.ivStickerSelected.setImageBitmap(null);

        return convertView;

    }

    public String getAssetPrefix() {
        return assetPrefix;
    }

    /**
     * Only stores the index; nothing is redrawn until the adapter is notified.
     */
    public void setSel(int pos) {
        this.pos = pos;
    }

    /**
     * Affects only rows drawn after the change.
     */
    public void setAssetPrefix(String assetPrefix) {
        this.assetPrefix = assetPrefix;
    }
}
