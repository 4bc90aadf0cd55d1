/*
 * Stand-in for the PullRefreshLayout of the com.baoyz.widget library, written for this app from
 * its callers (MySwipeRefreshLayout). Only the members the app calls, plus the refresh listener
 * and state that make the pull do something, are here.
 */
package com.baoyz.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Holds one content view. Pulling the content down while it is scrolled to the top shows a
 * spinner above it; releasing past the threshold starts a refresh and calls the listener, which
 * ends it with setRefreshing(false).
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    private final int indicatorSize;
    private final int refreshDistance;
    private final int touchSlop;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean isBeingDragged;
    private float initialY;
    /** Distance in pixels the content is pulled down. */
    private int offset;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorSize = (int) (40 * density);
        refreshDistance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.INVISIBLE);
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refreshing state without calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        animateOffsetTo(refreshing ? refreshDistance : 0);
    }

    /** The content view: the first child other than the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /** The content sits offset pixels down; the spinner is centred in the gap above it. */
    private void layoutChildren() {
        int width = getMeasuredWidth();
        View target = getTarget();
        if (target != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + offset;
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        int indicatorLeft = (width - indicatorSize) / 2;
        int indicatorTop = getPaddingTop() + (offset - indicatorSize) / 2;
        indicator.layout(indicatorLeft, indicatorTop, indicatorLeft + indicatorSize, indicatorTop + indicatorSize);
    }

    private void setOffset(int offset) {
        this.offset = offset;
        indicator.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        layoutChildren();
        invalidate();
    }

    private void animateOffsetTo(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || getTarget() == null || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || getTarget() == null || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                isBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(ev.getY());
                if (isBeingDragged) {
                    // The content follows half the finger's travel, up to twice the threshold.
                    int pulled = (int) ((ev.getY() - initialY) * 0.5f);
                    setOffset(Math.max(0, Math.min(pulled, refreshDistance * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (offset >= refreshDistance) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    /** A downward move beyond the touch slop starts the pull, measured from the slop line. */
    private void startDragIfPastSlop(float y) {
        if (!isBeingDragged && y - initialY > touchSlop) {
            isBeingDragged = true;
            initialY += touchSlop;
        }
    }
}
