/*
 * Draws a text label centred over a standard horizontal progress bar; setText stores the label and
 * asks for a redraw, which may happen from any thread.
 */
package com.valririo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with a centred label; setText may be called from any thread. */
public final class TextProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile so that a label set off the UI thread is seen by the next onDraw; the initial empty
     * string draws nothing.
     */
    private volatile String text = "";

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the label follows the user's font-size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A baseline at (height - ascent - descent) / 2 centres the glyphs vertically, since
        // ascent is negative: height 40, ascent -13 and descent 3 give 25.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
