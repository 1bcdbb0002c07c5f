// Stand-in for StandOut's wei.mark.standout.ui.Window (floating-window library, not published on
// Maven). Small working replacement written from the callers in this project: the root view of one
// floating window. Its body is the frame given to createAndAttachView. Taps on the body are reported
// to the service (onSingleTapUp, onDoubleTap); drags on the body move the window and pinches resize
// it as the flags allow. A touch that starts on a child that takes touches (a seek bar, a button)
// stays with it.
package wei.mark.standout.ui;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

@SuppressLint("ViewConstructor")
public class Window extends FrameLayout {
    public final int id;
    public final FrameLayout body;
    private final StandOutWindow mService;
    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoving = false;
    private boolean mScaling = false;

    public Window(final StandOutWindow service, final int id) {
        super(service);
        this.id = id;
        mService = service;
        body = new FrameLayout(service);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
        mTapDetector = new GestureDetector(service, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mService.onSingleTapUp();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mService.onDoubleTap();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(service, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!hasFlag(StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE)) return false;
                StandOutWindow.StandOutLayoutParams params = getLayoutParams();
                params.width = Math.max(1, Math.round(params.width * detector.getScaleFactor()));
                params.height = Math.max(1, Math.round(params.height * detector.getScaleFactor()));
                mService.updateViewLayout(id, params);
                return true;
            }
        });
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    private boolean hasFlag(int flag) {
        return (mService.getFlags(id) & flag) != 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pinches are seen over the whole window, the child views included.
        mScaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) mScaling = true;
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                mMoving = false;
                mScaling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE) || mScaling) break;
                if (!mMoving && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > mTouchSlop) {
                    mMoving = true;
                }
                if (mMoving) {
                    StandOutWindow.StandOutLayoutParams params = getLayoutParams();
                    params.x += Math.round(event.getRawX() - mLastX);
                    params.y += Math.round(event.getRawY() - mLastY);
                    mService.updateViewLayout(id, params);
                }
                break;
        }
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        if (hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE)) mService.moved(this, event);
        return true;
    }
}
