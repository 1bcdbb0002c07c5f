/*
 * Shows a SeekBar vertically by giving the base class swapped width and height for measuring and
 * sizing, then rotating the canvas before drawing. Touch handling maps the finger's vertical
 * position to progress, with the top at max and the bottom at 0.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context)
    {
        super(context);
    }
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // Passes swapped sizes so the base class lays its track along the view's height.
        super.onSizeChanged(h,w,oldh,oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Measures with swapped specs, then swaps the result back so the view itself is tall and
        // narrow.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c){
        // The -90° rotation puts the drawing above the canvas, and translating by -height brings
        // it back into view, so the track runs upward from the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!isEnabled()){
            return false;
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Inverts Y, so with max 100, height 400 and y 100 this gives 100 - 25 = 75. A
                // touch dragged past the edges gives values that setProgress clamps to 0..max.
                setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
                Log.i("Progress",getProgress()+"");
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Consumes every event while enabled, including actions not handled above, such as cancel.
        return true;
    }
}
