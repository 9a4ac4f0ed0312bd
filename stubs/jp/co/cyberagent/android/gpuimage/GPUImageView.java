// Stand-in for GPUImage for Android (jp.co.cyberagent.android:gpuimage on Maven Central), whose
// GL renderer does not run under Robolectric (no OpenGL ES 2.0): a view that shows its image
// through the filter, worked out on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

public class GPUImageView extends ImageView {
    private Bitmap image;
    private GPUImageSketchFilter filter;
    private Bitmap filtered;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        render();
    }

    public void setFilter(GPUImageSketchFilter filter) {
        this.filter = filter;
        render();
    }

    /** The filtered picture at the view's laid-out size, or at the image's own size before layout. */
    public Bitmap capture() throws InterruptedException {
        if (filtered == null || getWidth() == 0 || getHeight() == 0) {
            return filtered;
        }
        return Bitmap.createScaledBitmap(filtered, getWidth(), getHeight(), true);
    }

    private void render() {
        filtered = image == null || filter == null ? image : filter.filter(image);
        setImageBitmap(filtered);
    }
}
