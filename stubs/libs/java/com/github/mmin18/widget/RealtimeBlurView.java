// Stand-in for com.github.mmin18.widget.RealtimeBlurView, which no registry here serves: no blur
// engine runs here, so it only paints its semi-transparent overlay colour over what lies behind it.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private static final int OVERLAY_COLOR = 0xAAF2F2F2;

    public RealtimeBlurView(Context context) { this(context, null); }

    public RealtimeBlurView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * Unlike the real view, the blur radius and overlay colour attributes are ignored.
     */
    public RealtimeBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(OVERLAY_COLOR);
    }
}
