/*
 * Paints finger strokes straight into the bitmap passed to setImageBitmap, through a Canvas that
 * wraps that same bitmap. onTouchEvent maps each touch from view coordinates to bitmap pixels and
 * keeps the previous point. Each move or up event then draws a segment from that point, while a
 * down event only records where the stroke starts and tells the listener. Erase mode swaps in a
 * CLEAR transfer mode so the same segments make pixels transparent. Nothing is drawn until a
 * bitmap is set and touch is enabled.
 */
package com.soldedor.sketchphotomakereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Draws the finger's strokes into the picture it was given. Erasing clears those pixels, so the
 * layers beneath, which the picture is a snapshot of, show through again.
 */
public class DrawingView extends ImageView {

    /**
     * Stroke callbacks: touchdown fires on ACTION_DOWN, and touchup fires on ACTION_UP after the
     * stroke's last segment is drawn.
     */
    public interface setontouch {
        void touchup();

        void touchdown();
    }

    /**
     * One paint serves both drawing and erasing, so colour, width and transfer mode carry over
     * from stroke to stroke until changed.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private Bitmap picture;
    private boolean touchEnable;
    private float lastX, lastY;
    private setontouch listener;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        picture = bm;
        // Strokes change the given bitmap in place, and a Canvas can only wrap a mutable bitmap. A
        // null bitmap leaves no canvas, so onTouchEvent ignores all touches.
        canvas = bm == null ? null : new Canvas(bm);
        super.setImageBitmap(bm);
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setErase(boolean erase) {
        // CLEAR makes the covered pixels fully transparent whatever the paint colour; null goes
        // back to painting in the set colour.
        paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /** The seek bar's size, in dp. */
    public void setBrushSize(int size) {
        // The width is in bitmap pixels, because the canvas draws into the bitmap. Example: size
        // 10 at density 2.0 gives a 20 px stroke, which looks thinner or thicker on screen when
        // the picture is stretched.
        paint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setontouchlistner(setontouch listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event declines the whole gesture, so its move and up events
        // are not delivered here either.
        if (!touchEnable || canvas == null) {
            return false;
        }
        // The picture is stretched over the view, so touches are scaled to its pixels.
        float x = event.getX() * picture.getWidth() / getWidth();
        // Example: with a 1000 px wide picture in a 500 px wide view, a touch at view x 100 maps
        // to bitmap x 200.
        float y = event.getY() * picture.getHeight() / getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.touchdown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each segment runs from the previous event's point, so a down event alone paints
                // nothing and the up event closes the stroke.
                canvas.drawLine(lastX, lastY, x, y, paint);
                invalidate();
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.touchup();
                }
                break;
        }
        // Saved after every action, including down, so the first move draws from the point where
        // the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
