/*
 * Lays out the adapter's rows from left to right, starting at an offset of minus the drag
 * distance, and rebuilds every child on each layout pass. The gesture detector turns drags into a
 * new drag distance and a layout request. It turns taps into item clicks on the child under the
 * finger. At the start of each pass every child goes into a recycle queue and is handed back to
 * adapter.getView as the view to reuse, so only rows that overlap the visible width stay attached.
 * firstPosition links child indexes to adapter positions for clicks. The observer relays data
 * changes as layout requests.
 */
package com.soldedor.sketchphotomakereffect;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Lays the adapter's rows side by side, scrolls them sideways when dragged and hands a tap on a
 * row to the item-click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Rows detached in a pass wait here for reuse. A row built but lying wholly left of the view
     * goes straight back.
     */
    private final Queue<View> recycled = new LinkedList<View>();
    // How far the rows are dragged to the left, and the position of the first row shown.
    private int scrolled;
    private int firstPosition;
    private final GestureDetector gestures;
    /**
     * A data change only triggers a relayout; the next pass reads getCount again and rebinds every
     * row it shows.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls and
                // taps for that gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so dragging left makes scrolled
                // larger. Example: scrolled 30 and a drag 50 px to the right gives max(0, -20) =
                // 0, so the first row never moves right of the left edge.
                scrolled = Math.max(0, scrolled + (int) distanceX);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Attached children are in adapter order starting at firstPosition, so child index
                // i is adapter position firstPosition + i.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, firstPosition + i, adapter.getItemId(firstPosition + i));
                        return true;
                    }
                }
                return false;
            }
        });
        // Each tap picks a row, however quickly it follows the last one.
        gestures.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        // removeAllViewsInLayout detaches the children without requesting another layout, which
        // would otherwise start this method again.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        // x is the left edge of the next row in view coordinates.
        int x = -scrolled;
        firstPosition = -1;
        // Stops at the first row that would begin at or past the right edge, so rows beyond the
        // screen are never built.
        for (int position = 0; position < adapter.getCount() && x < getWidth(); position++) {
            View child = adapter.getView(position, recycled.poll(), this);
            LayoutParams params = child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams();
            // The row's width comes from its layout params, or its content if the width is not
            // fixed. Its height is forced to the list's own height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            // Rows ending at or left of 0 are measured only to move x forward. Example: with
            // scrolled 250 and rows 100 wide, rows 0 and 1 end at -150 and -50, and row 2,
            // spanning -50 to 50, becomes firstPosition 2.
            if (x + child.getMeasuredWidth() > 0) {
                if (firstPosition < 0) {
                    firstPosition = position;
                }
                addViewInLayout(child, -1, params, true);
                child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
            } else {
                recycled.add(child);
            }
            x += child.getMeasuredWidth();
        }
        // Dragged past the last row: pull the rows back so the last one ends at the right edge.
        if (x < getWidth() && scrolled > 0) {
            // Example: width 480, the rows end at 400 and scrolled is 200. scrolled becomes 120,
            // and the second pass ends the last row at 480, which stops the recursion. If the rows
            // are narrower than the view, scrolled drops to 0, and the scrolled > 0 check also
            // ends it.
            scrolled = Math.max(0, scrolled - (getWidth() - x));
            onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector. Its true result from onDown keeps the rest of the
        // gesture coming.
        return gestures.onTouchEvent(event);
    }
}
