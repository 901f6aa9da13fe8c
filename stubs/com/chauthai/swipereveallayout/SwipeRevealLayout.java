// Stand-in for the SwipeRevealLayout library (not served by any registry): a row whose main
// layout (second child) can be dragged to the left to reveal the secondary layout (first child)
// lying beneath it at the right edge.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    /** Told when the layout becomes open or closed; set by the binder {@link ViewBinderHelper}. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private static final long ANIMATION_MILLIS = 200;

    private final int touchSlop;

    private boolean opened;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;
    private ValueAnimator settleAnimator;

    StateListener stateListener;

    /**
     * Layout attributes are not read in this stub, while the library reads its drag edge, mode and
     * fling velocity from them. Here the main view only ever drags left, over a secondary view
     * that stays fixed at the right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        setOpened(true, animate);
    }

    public void close(boolean animate) {
        setOpened(false, animate);
    }

    private void setOpened(boolean open, boolean animate) {
        boolean changed = opened != open;
        opened = open;
        moveMainTo(restOffset(), animate);
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
    }

    private View secondaryView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int secondaryWidth() {
        View secondary = secondaryView();
        return secondary == null ? 0 : secondary.getMeasuredWidth();
    }

    /** Where the main view rests in the current state: 0 when closed, left of the secondary when open. */
    private float restOffset() {
        return opened ? -secondaryWidth() : 0;
    }

    private float clampOffset(float offset) {
        return Math.max(-secondaryWidth(), Math.min(0, offset));
    }

    private void moveMainTo(float offset, boolean animate) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        View main = mainView();
        if (main == null) {
            return;
        }
        if (!animate || !isLaidOut() || main.getTranslationX() == offset) {
            setMainOffset(offset);
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(main.getTranslationX(), offset);
        settleAnimator.setDuration(ANIMATION_MILLIS);
        settleAnimator.addUpdateListener(animation -> setMainOffset((Float) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    /**
     * Shifts the main view; the secondary view is shown (and so can be tapped) only while the
     * main view is shifted away from it.
     */
    private void setMainOffset(float offset) {
        View main = mainView();
        if (main != null) {
            main.setTranslationX(offset);
        }
        View secondary = secondaryView();
        if (secondary != null) {
            secondary.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children that match the parent take the final size, so both fill the row's height.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int childWidthSpec = lp.width == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                int childHeightSpec = lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        View secondary = secondaryView();
        if (secondary != null) {
            secondary.layout(right - secondary.getMeasuredWidth(), top,
                    right, top + secondary.getMeasuredHeight());
        }
        View main = mainView();
        if (main != null) {
            int left = getPaddingLeft();
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
            boolean animating = settleAnimator != null && settleAnimator.isRunning();
            if (!dragging && !animating) {
                setMainOffset(restOffset());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep it so a drag can start.
                startTouch(ev);
                return !lockDrag;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                } else {
                    dragTo(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        dragTo(ev);
                    }
                    dragging = false;
                    View main = mainView();
                    float offset = main == null ? 0 : main.getTranslationX();
                    // Only the release position decides here: a drag past half the secondary width
                    // opens the row, so 60 of 100 px opens it and 40 closes it. The library also
                    // opens or closes on a fast enough fling, whatever the position.
                    setOpened(offset < -secondaryWidth() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        dragging = false;
        downX = ev.getX();
        downY = ev.getY();
    }

    /** Starts dragging once the finger has moved sideways past the touch slop. */
    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (!lockDrag && dx > touchSlop && dx > dy) {
            dragging = true;
            if (settleAnimator != null) {
                settleAnimator.cancel();
                settleAnimator = null;
            }
            View main = mainView();
            downOffset = main == null ? 0 : main.getTranslationX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            dragTo(ev);
        }
    }

    private void dragTo(MotionEvent ev) {
        setMainOffset(clampOffset(downOffset + ev.getX() - downX));
    }
}
