/*
 * Lets a row slide its front child left over an action child pinned at the right edge, using one
 * ViewDragHelper that the intercept, touch and computeScroll methods all feed. Dragging updates
 * offset and reports the open fraction through onSlide. On release the front layer settles fully
 * open or shut, driven frame by frame from computeScroll, and when the helper goes idle settled
 * sets open and calls onOpened or onClosed. onLayout re-applies the open state after each layout
 * pass. With fewer than two children, touches go to the plain frame and close does nothing.
 */
package util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides open to the left to show its actions. The first child is the action
 * layer, kept at the right edge; the second child is the front layer, dragged over it. The row
 * opens by the width of the action layer.
 */
public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /**
         * @param slideOffset 0 closed to 1 fully open
         */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /**
     * Created in the constructor with this layout as parent, so its drag and settle state is
     * shared by every touch, scroll and close path below.
     */
    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    /** How far the front layer is moved left from its closed place (0 or negative). */
    private int offset;
    /**
     * Set only by settled, when the row comes to rest fully open or fully shut; onLayout reads it
     * to shift the front layer again.
     */
    private boolean open;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * Slides the row shut, animated or at once.
     */
    public void close(boolean animate) {
        View front = getFrontView();
        if (front == null) {
            return;
        }
        // Before a layout pass the views have no positions to animate between, so the jump branch
        // is used instead.
        if (animate && ViewCompat.isLaidOut(this)) {
            // smoothSlideViewTo returns false when the view is already at the target; no settle
            // will then follow, so settled is called here to still report the close.
            if (dragHelper.smoothSlideViewTo(front, closedLeft(), front.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                settled();
            }
        } else {
            // Aborting first keeps an ongoing drag or settle from moving the view back after the
            // jump. Offsetting by -offset undoes the current shift, e.g. an offset of -120 moves
            // the front 120 px right.
            dragHelper.abort();
            front.offsetLeftAndRight(-offset);
            offset = 0;
            settled();
        }
    }

    private View getActionView() {
        // Both getters need two children, so a single child counts as neither layer.
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View getFrontView() {
        return getChildCount() >= 2 ? getChildAt(1) : null;
    }

    private int closedLeft() {
        // The closed left edge sits just inside the left padding; offset is always measured from
        // here, as left - paddingLeft.
        return getPaddingLeft();
    }

    private int revealWidth() {
        View actions = getActionView();
        // Before layout the width is 0, which clamps every drag to the closed place and keeps
        // onSlide and onOpened from being called.
        return actions == null ? 0 : actions.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places both children first; the lines below then pin the action layer to the
        // right edge and re-shift the front layer.
        super.onLayout(changed, left, top, right, bottom);
        View actions = getActionView();
        View front = getFrontView();
        if (actions == null) {
            return;
        }
        // Right inner edge in this view's coordinates: width 400, no padding and a 120 px action
        // layer place it at 280 to 400.
        int end = right - left - getPaddingRight();
        actions.layout(end - actions.getMeasuredWidth(), actions.getTop(), end, actions.getBottom());
        // An open row is shifted by the full measured action width, so it stays open across
        // layouts. front is not null here, because both layers need two children.
        offset = open ? -actions.getMeasuredWidth() : 0;
        front.offsetLeftAndRight(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper takes the gesture from the children once it sees a drag on the front layer.
        return getFrontView() != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getFrontView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling view one step; reposting until continueSettling returns
        // false runs the animation to its end.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /** Tells the listener when the row has come to rest open or shut. */
    private void settled() {
        int width = revealWidth();
        // Only the two rest positions report; a rest between 0 and -width leaves open unchanged
        // and calls no listener.
        if (offset == 0) {
            open = false;
            if (swipeListener != null) {
                swipeListener.onClosed(this);
            }
        } else if (width > 0 && offset == -width) {
            open = true;
            if (swipeListener != null) {
                swipeListener.onOpened(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the front layer is captured, so drags on the action layer do nothing.
            return child == getFrontView();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps left between closedLeft - width and closedLeft: with no padding and a width of
            // 120, a drag to -200 is held at -120 and one to 30 at 0.
            return Math.max(closedLeft() - revealWidth(), Math.min(left, closedLeft()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top keeps the row from moving vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Recomputed on every move, from drags and settles alike, so offset always matches the
            // front layer's place.
            offset = left - closedLeft();
            int width = revealWidth();
            if (swipeListener != null && width > 0) {
                // Fraction open, e.g. an offset of -60 with a width of 120 gives 0.5.
                swipeListener.onSlide(SwipeRevealLayout.this, -offset / (float) width);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = revealWidth();
            // Any leftward fling opens and any rightward fling closes. With no fling, more than
            // half the width opens: for a width of 120, a stop at -70 opens and a stop at -50
            // closes.
            boolean toOpen = xvel < 0 || (xvel == 0 && -offset > width / 2);
            // settleCapturedViewAt only starts the animation; the invalidate gets computeScroll
            // called to drive it.
            dragHelper.settleCapturedViewAt(toOpen ? closedLeft() - width : closedLeft(), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Once a drag begins, the parent, such as a scrolling list, is told not to take over
            // the gesture.
            if (state == ViewDragHelper.STATE_DRAGGING) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            } else if (state == ViewDragHelper.STATE_IDLE) {
                // Idle comes after a drag or settle ends, so the rest position is reported here.
                settled();
            }
        }
    }
}
