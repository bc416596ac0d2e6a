// Stand-in for com.orangegangsters.github.swipyrefreshlayout (SwipyRefreshLayout), which no
// registry here serves: a layout around one list that calls its listener when the list, already at
// the edge setDirection allows, is pulled further past a threshold, and draws a small spinner
// while refreshing.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final int touchSlop;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private SwipyRefreshLayoutDirection pulling;   // edge being pulled, null when not pulling
    private SwipyRefreshLayoutDirection shownAt = SwipyRefreshLayoutDirection.TOP;
    private boolean refreshing;
    private float downY, pullDistance;

    public SwipyRefreshLayout(Context context) { this(context, null); }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFF888888);
    }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction == null ? SwipyRefreshLayoutDirection.TOP : direction;
    }

    public boolean isRefreshing() { return refreshing; }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private View target() { return getChildCount() > 0 ? getChildAt(0) : null; }

    private boolean allows(SwipyRefreshLayoutDirection edge) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == edge;
    }

    /** The edge a move of dy starts a pull from, or null when the list can still scroll that way. */
    private SwipyRefreshLayoutDirection edgeFor(float dy) {
        View t = target();
        if (t == null || !isEnabled() || refreshing || listener == null) return null;
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !t.canScrollVertically(-1))
            return SwipyRefreshLayoutDirection.TOP;
        if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !t.canScrollVertically(1))
            return SwipyRefreshLayoutDirection.BOTTOM;
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                pullDistance = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) pulling = edgeFor(ev.getY() - downY);
                return pulling != null;
            default:
                return pulling != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                pullDistance = 0;
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) pulling = edgeFor(ev.getY() - downY);
                if (pulling != null) {
                    float dy = ev.getY() - downY;
                    pullDistance = pulling == SwipyRefreshLayoutDirection.TOP ? Math.max(0, dy) : Math.max(0, -dy);
                    shownAt = pulling;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                SwipyRefreshLayoutDirection edge = pulling;
                // A release past 64 dp of raw finger travel starts refreshing. No drag damping is
                // applied here, unlike the library, which moves its indicator only a fraction of
                // the finger's travel.
                boolean far = pullDistance > 64 * density;
                pulling = null;
                pullDistance = 0;
                invalidate();
                if (edge != null && far && listener != null) {
                    setRefreshing(true);
                    listener.onRefresh(edge);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                pullDistance = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // The list asks this when it starts scrolling; pulls are decided by canScrollVertically, so
        // the request only goes on to the parents.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && pulling == null) return;
        float r = 12 * density;
        float cx = getWidth() / 2f;
        // The spinner stays at a fixed spot 2.5 radii from the pulled edge and only its arc grows
        // with the pull, where the library's circle slides in with the finger.
        float cy = shownAt == SwipyRefreshLayoutDirection.BOTTOM ? getHeight() - 2.5f * r : 2.5f * r;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        if (refreshing) {
            float start = 360f * (SystemClock.uptimeMillis() % 1000) / 1000f;
            // A fixed grey 270-degree arc turning once a second stands in for the library's
            // coloured progress animation.
            canvas.drawArc(oval, start, 270f, false, paint);
            if (isShown()) postInvalidateDelayed(16);
        } else {
            canvas.drawArc(oval, -90f, Math.min(1f, pullDistance / (64 * density)) * 360f, false, paint);
        }
    }
}
