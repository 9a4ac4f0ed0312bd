// Stand-in for GPUImage for Android (jp.co.cyberagent.android:gpuimage on Maven Central), whose
// GL renderer does not run under Robolectric (no OpenGL ES 2.0): the pencil-sketch filter, worked
// out on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageSketchFilter {

    /** Grey levels, edge strength from a 3x3 Sobel, inverted: edges dark on white. */
    public Bitmap filter(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int gx = at(grey, width, height, x + 1, y - 1) + 2 * at(grey, width, height, x + 1, y) + at(grey, width, height, x + 1, y + 1)
                        - at(grey, width, height, x - 1, y - 1) - 2 * at(grey, width, height, x - 1, y) - at(grey, width, height, x - 1, y + 1);
                int gy = at(grey, width, height, x - 1, y + 1) + 2 * at(grey, width, height, x, y + 1) + at(grey, width, height, x + 1, y + 1)
                        - at(grey, width, height, x - 1, y - 1) - 2 * at(grey, width, height, x, y - 1) - at(grey, width, height, x + 1, y - 1);
                int v = 255 - Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
                pixels[y * width + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The grey level at (x, y), edges repeated outward. */
    private static int at(int[] grey, int width, int height, int x, int y) {
        return grey[Math.max(0, Math.min(height - 1, y)) * width + Math.max(0, Math.min(width - 1, x))];
    }
}
