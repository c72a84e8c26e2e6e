/*
 * An AdapterView that keeps one child per adapter item, with no view recycling, and shows them in
 * a single row shifted by a pixel offset. setAdapter and adapter changes rebuild every child
 * through fillViews. Measuring gives each child its natural width, and layout places the children
 * side by side after clamping the offset. Touch handling turns a sideways move past the touch slop
 * into scrolling, and a touch released without such a move into an item click.
 */
package com.telrirex.vote.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows all of its adapter's items in one row that scrolls sideways. Meant for short lists: every
 * item gets a view and the row is shifted by the scroll offset.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int offset = 0;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging = false;

    /**
     * Both a change and an invalidation rebuild every child; the offset is kept and clamped again
     * at the next layout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is released first, so its later changes no longer rebuild this view; a
        // null adapter leaves no children.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        fillViews();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Replaces the children with a fresh view for every item. */
    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView means every item gets a new view on each rebuild, so the cost
                // grows with the whole list, not with what is visible.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding children with layout requests suppressed, then making one requestLayout
                // after the loop, keeps a rebuild to a single layout pass.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Width is exact only for a fixed size; wrap and match parent are both measured
            // without a bound, so each child takes its natural width.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // A match-parent child under an exact height gets exactly that height; in every
                // other case a child may use up to the available height.
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize,
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Own height is the given size when exact, the smaller of the tallest child and the limit
        // when capped (limit 300, tallest 120 gives 120), and otherwise the tallest child. Width
        // takes whatever the parent offers.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        positionChildren();
    }

    /** Places the children left to right, shifted by the scroll offset. */
    private void positionChildren() {
        int height = getHeight();
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Keeps the offset between 0 and the amount by which the content overflows. Three
        // 150-pixel children in a 360-pixel view allow at most 90, so 120 becomes 90 and the
        // children sit at -90, 60 and 210. Content narrower than the view makes the bound negative
        // and the offset 0.
        offset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Each child is laid out at the full view height, whatever height it measured.
            child.layout(x, 0, x + w, height);
            x += w;
        }
    }

    /**
     * A positive dx moves the content left; the children are moved at once, without waiting for a
     * layout pass.
     */
    private void scrollRow(int dx) {
        offset += dx;
        positionChildren();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking the gesture only after the slop lets taps reach the children. Once
                // dragging starts, the parent is asked not to take the gesture, for example a
                // vertical list around this row.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // lastX starts where the drag was taken over, so the first scroll step does
                    // not include the slop distance.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                // Returning true on down is what makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving 30 pixels left gives lastX - x = 30, which raises the offset
                    // so later items come into view.
                    scrollRow((int) (lastX - x));
                    lastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tapAt((int) x, (int) ev.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Reports a tap on the item under the given point as an item click. */
    private void tapAt(int x, int y) {
        Rect rect = new Rect();
        // Hit rects are in this view's coordinates and already include the offset, so the touch
        // point is tested directly. The first child containing the point wins, and a tap between
        // or beyond children does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
