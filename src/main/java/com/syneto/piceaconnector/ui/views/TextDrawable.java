/*
 * Drawable that paints one fixed string centered in its bounds, in bold, anti-aliased black text
 * at 15sp. The constructor configures the paint and measures the text once to fix the intrinsic
 * size. draw() centers the text horizontally through CENTER alignment and vertically by shifting
 * the baseline. Alpha and color filter changes go straight to the same paint.
 */
package com.syneto.piceaconnector.ui.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private static final int DEFAULT_TEXT_SIZE = 15;

    private static final int DEFAULT_COLOR = 0xFF000000;

    private final Paint mPaint;

    private final String mText;

    private final int mIntrinsicWidth;

    private final int mIntrinsicHeight;

    public TextDrawable(Resources res, String text) {
        mText = text;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setFakeBoldText(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 15sp to pixels with the display metrics, so the size follows the user's font
        // scale.
        mPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE,
                res.getDisplayMetrics()));
        // Adds 0.5 before the int cast to round to the nearest pixel, e.g. a measured width of
        // 42.6 becomes 43.
        mIntrinsicWidth = (int) (mPaint.measureText(text, 0, text.length()) + 0.5);
        // With a null argument this returns only the font's recommended line spacing in pixels,
        // used as the height.
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The baseline is the vertical center minus half of (descent + ascent). Ascent is
        // negative, so with ascent -14 and descent 4 the baseline sits 5 px below center and the
        // glyphs appear centered.
        canvas.drawText(mText, bounds.width() / 2f, bounds.height() / 2f
                - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public int getOpacity() {
        return mPaint.getAlpha();
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
