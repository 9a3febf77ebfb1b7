/*
 * Keeps a TextView's text as large as the requested size allows while it still fits the box from
 * the last measure pass. A new requested size, new text and each measure all call fitText. fitText
 * asks fittingTextSize for a size and sets it on the parent directly, so maxTextSize stays the
 * ceiling.
 */
package com.as.pip.photo.magazine;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text to fit its bounds. The size given with setTextSize is the
 * largest one used; when the text does not fit the space the view is measured into, the size goes
 * down until it does (no word broken across lines and all lines within the height), but never
 * below MIN_TEXT_SIZE. Shorter text grows back up to the given size.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Smallest text size, in pixels, the text is shrunk to.
     */
    static final float MIN_TEXT_SIZE = 8;
    /**
     * The size last requested through setTextSize or the attributes, in pixels; fittingTextSize
     * starts from it and never goes above it.
     */
    float maxTextSize;
    /**
     * Space for the text inside the paddings, taken from the last measure; -1 means no limit.
     */
    int availableWidth = -1, availableHeight = -1;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Read back with getTextSize, so the ceiling is in pixels whatever unit was passed.
        maxTextSize = getTextSize();
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The space is stored before fitting so fitText works with the current limits; the parent
        // measure then lays out at the chosen size.
        availableWidth = limit(widthMeasureSpec, getCompoundPaddingLeft() + getCompoundPaddingRight());
        availableHeight = limit(heightMeasureSpec, getCompoundPaddingTop() + getCompoundPaddingBottom());
        fitText();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * An EXACTLY or AT_MOST spec bounds the text; any other mode leaves it free.
     */
    private static int limit(int measureSpec, int padding) {
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST)
            return -1;
        // Example: an AT_MOST spec of 300 px with 16 px of padding on each side leaves 268.
        // Padding larger than the size gives 0, not a negative that would read as no limit.
        return Math.max(0, MeasureSpec.getSize(measureSpec) - padding);
    }

    private void fitText() {
        // onTextChanged already runs inside TextView's constructor, before maxTextSize is set.
        if (maxTextSize <= 0)
            return;
        float size = fittingTextSize(getText(), availableWidth, availableHeight);
        // super.setTextSize goes around the override, which would otherwise replace maxTextSize
        // with the shrunk size and call fitText again.
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The largest size from maxTextSize down to MIN_TEXT_SIZE, in whole pixels, at which the text
     * fits width x height.
     */
    float fittingTextSize(CharSequence text, int width, int height) {
        if (text == null || text.length() == 0 || maxTextSize <= MIN_TEXT_SIZE)
            return maxTextSize;
        // A copy of the paint is measured, so trial sizes never change the view's own paint.
        TextPaint textPaint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel at a time. With maxTextSize 20 and text that fits only at 14, fits
        // is tried at 20, 19 and so on down to 14. A start of 12.5 ends at 8 through the max.
        while (size > MIN_TEXT_SIZE && !fits(text, textPaint, size, width, height))
            size = Math.max(MIN_TEXT_SIZE, size - 1);
        return size;
    }

    private boolean fits(CharSequence text, TextPaint textPaint, float size, int width, int height) {
        textPaint.setTextSize(size);
        if (width < 0) {
            if (height < 0)
                return true;
            // With only a height limit, the width becomes the text's unwrapped width, so only the
            // line breaks already in the text add lines.
            width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        }
        // A single word wider than the line would have to be broken, so that rejects the size
        // before any layout is built.
        for (String word : text.toString().split("\\s+"))
            if (textPaint.measureText(word) > width)
                return false;
        if (height < 0)
            return true;
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // StaticLayout wraps the text with the view's own line spacing and font padding, so the
        // height matches what the view draws.
        return layout.getHeight() <= height;
    }
}
