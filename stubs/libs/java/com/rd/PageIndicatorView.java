// Stand-in for com.rd (PageIndicatorView), which no registry here serves: one dot per page of a
// ViewPager, the current page's dot filled and the others hollow. The pager comes from
// app:piv_viewPager (looked up in the parents when attached) or from setViewPager; the dots follow
// page changes, adapter changes and adapter data changes.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class PageIndicatorView extends View {
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hollow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, gap;
    private int pagerId;
    private ViewPager pager;
    private PagerAdapter adapter;
    private int count, selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The selection moves at once, with no animation between dots, unlike the library,
            // which animates the change.
            selected = position;
            invalidate();
        }
    };
    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
        }
    };
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() { refresh(); }
    };

    public PageIndicatorView(Context context) { this(context, null); }

    public PageIndicatorView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        filled.setColor(0xFF888888);
        hollow.setColor(0xFF888888);
        hollow.setStyle(Paint.Style.STROKE);
        hollow.setStrokeWidth(density);
        // Only piv_viewPager is read here. The library's other piv_ attributes, such as radius,
        // padding, colours and animation type, are ignored, so the dots are always grey, 4 dp in
        // radius and 8 dp apart.
        if (attrs != null) pagerId = readPagerId(context, attrs);
    }

    private static int readPagerId(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("piv_viewPager", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            int id = a.getResourceId(0, 0);
            a.recycle();
            if (id != 0) return id;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if ("piv_viewPager".equals(attrs.getAttributeName(i))) return attrs.getAttributeResourceValue(i, 0);
        return 0;
    }

    public void setViewPager(ViewPager viewPager) {
        unbind();
        pager = viewPager;
        bind();
    }

    private void bind() {
        if (pager == null) return;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        watchAdapter(pager.getAdapter());
    }

    private void unbind() {
        if (pager == null) return;
        pager.removeOnPageChangeListener(pageListener);
        pager.removeOnAdapterChangeListener(adapterListener);
        watchAdapter(null);
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        refresh();
    }

    private void refresh() {
        int newCount = adapter == null ? 0 : adapter.getCount();
        selected = pager == null ? 0 : Math.max(0, Math.min(pager.getCurrentItem(), newCount - 1));
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pager == null && pagerId != 0) {
            View found = null;
            for (ViewParent p = getParent(); found == null && p instanceof View; p = p.getParent())
                found = ((View) p).findViewById(pagerId);
            if (found instanceof ViewPager) pager = (ViewPager) found;
        }
        bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        unbind();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap + 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) return;
        float dots = count * 2 * radius + (count - 1) * gap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dots) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += 2 * radius + gap)
            canvas.drawCircle(x, y, i == selected ? radius : radius - 0.5f, i == selected ? filled : hollow);
    }
}
