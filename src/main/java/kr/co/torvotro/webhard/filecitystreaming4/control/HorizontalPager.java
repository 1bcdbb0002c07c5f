/*
 * Lays children out in a row and shows one of them by scrolling the group to mCurrentScreen times
 * the width, not by moving the children. Touch handling follows the finger in scroll pixels. On
 * release it picks a screen from the position and the fling speed and passes it to
 * setCurrentScreen. Animated moves run through mScroller, stepped each frame by mAnimationStep,
 * which also tells the listener once the scroller has finished.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and shows one of them. A horizontal swipe
 * moves to the next or previous screen unless sliding is disabled; setCurrentScreen moves with or
 * without animation. The listener is told once an animated move has settled on a screen.
 */
public class HorizontalPager extends ViewGroup {

    private static final int ANIMATION_DURATION = 300;
    // A fling faster than this (dp per second) moves one screen even if it went less than half.
    private static final int SNAP_VELOCITY = 600;

    /**
     * Told the screen shown after an animated switch.
     */
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private int mCurrentScreen = 0;
    private boolean mSlideEnabled = true;
    private boolean mNotifyOnSettle = false;
    private OnScreenSwitchListener mOnScreenSwitchListener;

    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * SNAP_VELOCITY converted to pixels per second, the unit that onTouchEvent measures velocity
     * in. At density 2.0 it is 1200.
     */
    private final int mSnapVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Swipes no longer switch screens; setCurrentScreen still does.
     */
    public void setDisableSlide() {
        mSlideEnabled = false;
    }

    /**
     * Shows the given screen. Without animation the listener is not told.
     */
    public void setCurrentScreen(int screen, boolean animate) {
        // With no children the bounds collapse to 0: min(-1, screen) is -1 and max(0, -1) is 0. A
        // request of -1 from a fling before the first screen also lands on 0.
        screen = Math.max(0, Math.min(getChildCount() - 1, screen));
        mCurrentScreen = screen;
        int target = screen * getWidth();
        // With no width there is nothing to animate yet. onLayout later scrolls to mCurrentScreen
        // times the real width, because the scroller is finished.
        if (animate && getWidth() > 0) {
            mScroller.forceFinished(true);
            mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, ANIMATION_DURATION);
            mNotifyOnSettle = true;
        } else {
            if (animate)
                mNotifyOnSettle = true; // told on the next frame, once the screen is placed
            mScroller.forceFinished(true);
            scrollTo(target, 0);
        }
        // Removing the callback first keeps a single chain of frame callbacks. A zero-width
        // animated call still posts one, which finds the scroller finished and reports at once.
        if (mNotifyOnSettle) {
            removeCallbacks(mAnimationStep);
            postOnAnimation(mAnimationStep);
        }
    }

    // One frame of the move; the listener is told once it has settled.
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset is true while the scroller runs and advances getCurrX, so the
            // chain re-posts itself every frame until the move ends.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (mNotifyOnSettle) {
                mNotifyOnSettle = false;
                if (mOnScreenSwitchListener != null)
                    mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // An unspecified height is passed through so each child picks its own height, and the
        // pager then takes the tallest child's height.
        int childHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // This runs only when no animation is in progress, so a relayout mid-move does not jump.
        // After a width change, the shown screen moves to its new offset.
        if (mScroller.isFinished())
            scrollTo(mCurrentScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlideEnabled)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch that lands during an animation is taken at once, so the user can catch
                // the moving screens.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A drag starts only past the touch slop and when the movement is more sideways
                // than vertical, which leaves vertical gestures to the children. mLastX restarts
                // here so the screens do not jump by the slop distance.
                if (!mDragging && dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false gives the gesture back to the parent when swiping is off or before
        // layout. It also keeps the divisions by width below from dividing by zero.
        if (!mSlideEnabled || getWidth() == 0)
            return false;
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                int max = (getChildCount() - 1) * getWidth();
                // Moving the finger left raises scrollX and shows later screens. The result is
                // held between the first and the last screen.
                int x = getScrollX() + (int) (mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(max, x)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                // This rounds to the nearest screen: width 1000 and scrollX 1600 give (1600 + 500)
                // / 1000 = 2.
                int screen = (getScrollX() + getWidth() / 2) / getWidth();
                // A fast fling overrides the rounding only when the rounding does not already
                // point that way. With current screen 1 and scrollX 800 the rounding gives screen
                // 1, and a velocity of +1500 px/s against a threshold of 1200 makes it 0.
                // setCurrentScreen clamps a step past either end.
                if (velocity > mSnapVelocity && screen >= mCurrentScreen)
                    screen = mCurrentScreen - 1;
                else if (velocity < -mSnapVelocity && screen <= mCurrentScreen)
                    screen = mCurrentScreen + 1;
                setCurrentScreen(screen, true);
                return true;
        }
        return true;
    }
}
