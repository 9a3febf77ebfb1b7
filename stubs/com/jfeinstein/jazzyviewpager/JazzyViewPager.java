/*
 * Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager), which no repository serves: a
 * ViewPager with the members the store calls. The Tablet effect turns the pages about their
 * vertical axis while they scroll, the border animation outlines the pages while scrolling,
 * auto scroll moves on one page every few seconds, and cycling wraps from the last page to the
 * first.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JazzyViewPager extends ViewPager {
    static final long AUTO_SCROLL_DELAY = 3000;

    public enum TransitionEffect {
        Tablet
    }

    boolean borderAnimation, cycle, autoScroll;
    Paint borderPaint = new Paint();

    final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next < getAdapter().getCount())
                    setCurrentItem(next);
                else if (cycle)
                    setCurrentItem(0);
            }
            postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
    }

    /**
     * The effect argument is ignored: every page turns up to 30 degrees about its vertical axis
     * (position 0.5 gives -15), whereas JazzyViewPager applies whichever of its several effects is
     * passed.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setRotationY(position > -1 && position < 1 ? -30 * position : 0);
            }
        });
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(scrollNext);
        postDelayed(scrollNext, AUTO_SCROLL_DELAY);
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll)
            startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollNext);
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (borderAnimation && getScrollX() % Math.max(1, getWidth() + getPageMargin()) != 0)
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), borderPaint);
        return more;
    }
}
