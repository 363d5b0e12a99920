/*
 * Text view that fits its text to its width by shrinking the size one pixel at a time, from a
 * remembered maximum down to a 10sp floor. The maximum is taken at construction and after each
 * outside setTextSize call. resize runs on every text change and width change, and each run starts
 * again from that maximum, so shorter text grows back.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView that shrinks its text, down to MIN_TEXT_SIZE_SP, until it fits its width within its
 * maximum number of lines, and grows it back up to the size it was given.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 10f;

    private float mMaxTextSize;
    private final TextPaint mMeasurePaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // resize writes through super.setTextSize, so only outside callers update the maximum.
        // getTextSize returns pixels.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before the first layout, so resize returns early; onSizeChanged covers
        // that case once the width is known.
        resize(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of height alone does not affect line breaking, so it is skipped.
        if (w != oldw) {
            resize(w);
        }
    }

    protected void resize(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || mMaxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A non-positive limit counts as no line limit.
        int maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
        float size = mMaxTextSize;
        // Measures with a copy of the view's paint, so typeface and flags match while the drawn
        // paint is not resized on every try.
        mMeasurePaint.set(getPaint());
        while (size > minSize) {
            mMeasurePaint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, mMeasurePaint, available,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            boolean wordsFit = true;
            for (int i = 0; i < layout.getLineCount(); i++) {
                // A single word too wide to break can leave a line wider than the space, so both
                // the line count and every line's width must pass.
                wordsFit &= layout.getLineWidth(i) <= available;
            }
            if (layout.getLineCount() <= maxLines && wordsFit) {
                break;
            }
            // Steps are 1px. For example, 48px with a 10sp floor at density 3 (30px) tries at most
            // 18 sizes.
            size -= 1f;
        }
        // When nothing fits, the loop stops at or just below the floor, and Math.max brings the
        // size back up to minSize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
