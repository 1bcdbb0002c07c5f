/*
 * Lets the ProgressBar draw itself first, then draws mText on top, centred both ways, in black at
 * 12sp. setText triggers the redraw.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A horizontal ProgressBar that draws a line of text centred on the bar.
 */
public class TextProgressBar extends android.widget.ProgressBar {

    private String mText = "";
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // The horizontal progress style is the default style attribute, so a declaration with no
        // style still draws a horizontal bar.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public synchronized void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.getTextBounds(mText, 0, mText.length(), mBounds);
        float x = (getWidth() - mTextPaint.measureText(mText)) / 2;
        // centerY of the text bounds is measured from the baseline and is negative, so subtracting
        // it puts the middle of the glyphs at mid-height. Height 40 with bounds from -12 to 0
        // gives y = 26.
        float y = getHeight() / 2 - mBounds.centerY();
        canvas.drawText(mText, x, y, mTextPaint);
    }
}
