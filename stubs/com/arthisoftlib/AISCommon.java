// Stand-in for the maker's own helper (com.arthisoftlib), which no registry serves: screen size and
// sharing a bitmap through the system's share chooser.
package com.arthisoftlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AISCommon {
    private final Context context;

    public AISCommon(Context context) {
        this.context = context;
    }

    /** The display's {width, height} in pixels. */
    public int[] getScreenSizeInPixels() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes the bitmap to a PNG in the app's external cache, where the receiving app can read it,
     * and starts a share chooser for result; subject, text and chooser title are left out when null.
     */
    public void shareBitmap(Bitmap bitmap, String subject, String text, String chooserTitle, int requestCode) {
        File file = new File(context.getExternalCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        ((Activity) context).startActivityForResult(Intent.createChooser(send, chooserTitle), requestCode);
    }
}
