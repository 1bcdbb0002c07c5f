/*
 * Holds two children, the menu first and the content on top. It opens the menu by translating the
 * content sideways by mOffset pixels rather than by scrolling. mOpen holds the state a move is
 * heading to. smoothMoveTo animates mOffset with mScroller through the frame callback
 * mAnimationStep, while drags change mOffset directly through setOffset. The fade overlay on the
 * menu and the shadow beside the content are both drawn from mOffset, and layout and touch take
 * the menu's side from mMode.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds a menu (the behind view) under the content (the above view). Opening the menu slides the
 * content aside until only the behind offset of it is left on screen; the menu is dimmed by the
 * fade degree while it is covered, and the shadow drawable is drawn along the content's edge.
 */
public class SlidingMenu extends ViewGroup {

    /** The menu sits on the left of the content. */
    public static final int LEFT = 0;
    /** The menu sits on the right of the content. */
    public static final int RIGHT = 1;

    /** The content can be dragged only from its edge (the shadow width, at least 24dp). */
    public static final int TOUCHMODE_MARGIN = 0;
    /** The content can be dragged from anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be dragged; only toggle and the show methods move it. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_DURATION = 250;

    /**
     * Told when the menu has finished opening.
     */
    public interface OnOpenListener {
        public void onOpen();
    }

    private View mBehind;
    private View mAbove;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    /**
     * The pixels of content that stay on screen when the menu is open. The menu is sized to the
     * width minus this value.
     */
    private int mBehindOffset;
    private float mFadeDegree;
    private OnOpenListener mOpenListener;

    // How far the content is moved aside, from 0 (closed) to getBehindWidth() (open).
    private int mOffset;
    /**
     * Set when a move starts, not when it ends, so isMenuShowing and toggle see the target state
     * during an animation.
     */
    private boolean mOpen;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mDownX, mLastX;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setMenu(View v) {
        if (mBehind != null)
            removeView(mBehind);
        mBehind = v;
        // Index 0 makes the menu draw first, so the content covers it.
        addView(mBehind, 0);
    }

    public void setContent(View v) {
        if (mAbove != null)
            removeView(mAbove);
        mAbove = v;
        addView(mAbove);
    }

    public View getContent() {
        return mAbove;
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT)
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        mMode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE)
            throw new IllegalStateException("TouchMode must be TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or TOUCHMODE_NONE");
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getResources().getDimension(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = (int) getContext().getResources().getDimension(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        if (fadeDegree > 1.0f || fadeDegree < 0.0f)
            throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
        mFadeDegree = fadeDegree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void toggle() {
        if (mOpen)
            showContent();
        else
            showMenu();
    }

    public void showMenu() {
        smoothMoveTo(getBehindWidth(), true);
    }

    public void showContent() {
        smoothMoveTo(0, false);
    }

    private int getBehindWidth() {
        // For a width of 1080 and an offset of 200 the menu spans 880 pixels. An offset wider than
        // the view gives 0, so the menu cannot open.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    // 1 moves the content to the right (menu on the left), -1 to the left.
    private int direction() {
        return mMode == LEFT ? 1 : -1;
    }

    private void smoothMoveTo(int offset, boolean open) {
        boolean wasOpen = mOpen;
        mOpen = open;
        mScroller.forceFinished(true);
        if (getWidth() == 0) {
            // Not laid out yet: onLayout places the content from mOpen.
            mOffset = 0;
            // No frame will run, so the listener is told at once.
            if (open && !wasOpen && mOpenListener != null)
                mOpenListener.onOpen();
            return;
        }
        mScroller.startScroll(mOffset, 0, offset - mOffset, 0, ANIMATION_DURATION);
        removeCallbacks(mAnimationStep);
        postOnAnimation(mAnimationStep);
        // When the content is already at the target, no movement follows, so the listener is told
        // here and mNotifyOpen is left false.
        if (open && !wasOpen && offset == mOffset && mOpenListener != null)
            mOpenListener.onOpen();
        // The posted frame runs later on the UI thread, so it sees this flag even though the flag
        // is set after posting. A following showContent sets the flag to false, which cancels a
        // pending open notice.
        mNotifyOpen = open && !wasOpen && offset != mOffset;
    }

    private boolean mNotifyOpen;

    // One frame of the slide; the listener is told once the menu has finished opening.
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setOffset(mScroller.getCurrX());
                postOnAnimation(this);
            } else if (mNotifyOpen) {
                mNotifyOpen = false;
                if (mOpenListener != null)
                    mOpenListener.onOpen();
            }
        }
    };

    private void setOffset(int offset) {
        // Every path that moves the content goes through here, so mOffset stays between 0 and the
        // menu width even when a drag goes past either end.
        mOffset = Math.max(0, Math.min(getBehindWidth(), offset));
        if (mAbove != null)
            mAbove.setTranslationX(direction() * mOffset);
        if (mBehind != null)
            mBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int contentHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mAbove != null)
            mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeight);
        if (mBehind != null)
            mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mAbove != null)
            mAbove.layout(0, 0, width, height);
        if (mBehind != null) {
            int behindWidth = Math.max(0, width - mBehindOffset);
            // A left menu starts at x 0 and a right menu ends at the right edge, so the fully
            // moved content leaves exactly the menu uncovered.
            if (mMode == LEFT)
                mBehind.layout(0, 0, behindWidth, height);
            else
                mBehind.layout(width - behindWidth, 0, width, height);
        }
        // When no animation is running, the content is put back at the position that matches
        // mOpen, which keeps an open menu open after a size change.
        if (mScroller.isFinished())
            setOffset(mOpen ? getBehindWidth() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mBehind && mFadeDegree > 0 && getBehindWidth() > 0) {
            // The menu is dimmed the more it is still covered by the content.
            float covered = 1.0f - (float) mOffset / getBehindWidth();
            // With fade 0.5, menu width 800 and mOffset 200, covered is 0.75 and alpha is (int)
            // 95.6 = 95. A fully open menu gives 0 and no overlay. The content is drawn
            // afterwards, over the overlay.
            int alpha = (int) (mFadeDegree * 255 * covered);
            if (alpha > 0)
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0 && mAbove != null) {
            // The edge is the content's moving side: its left border for LEFT and its right border
            // for RIGHT. Width 1080 with translation -300 gives 780, and the shadow runs from 780
            // outward.
            int edge = (int) mAbove.getTranslationX() + (mMode == LEFT ? 0 : getWidth());
            int left = mMode == LEFT ? edge - mShadowWidth : edge;
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    // A touch may start a drag on the content when the touch mode allows it there.
    private boolean isInDragArea(float x) {
        if (mTouchModeAbove == TOUCHMODE_NONE)
            return false;
        if (mOpen)
            return true; // the part of the content left on screen closes the menu
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN)
            return true;
        // The margin is at least 24dp: at density 3 with a 30 px shadow it is 72 px, so a LEFT
        // menu can be dragged from x values up to 72.
        int margin = Math.max(mShadowWidth, (int) (24 * getResources().getDisplayMetrics().density));
        return mMode == LEFT ? x <= margin : x >= getWidth() - margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Only the horizontal distance from where the touch went down is measured. Once
                // this is true, the gesture is taken from the children.
                if (!mDragging && Math.abs(dx) > mTouchSlop && isInDragArea(mDownX))
                    mDragging = true;
                mLastX = ev.getX();
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag in progress, only a down inside the drag area is taken, and everything else
        // goes to the views below.
        if (!mDragging && !(ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInDragArea(ev.getX())))
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                // direction gives opening the same sign on both sides: with a RIGHT menu, a finger
                // moving 30 px left adds 30 to mOffset.
                setOffset(mOffset + (int) (direction() * (ev.getX() - mLastX)));
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a menu width of 880, an mOffset of 500 settles open because 500 > 440, and
                // 440 or less closes the menu.
                mDragging = false;
                // A tap on the content left on screen closes the menu; a drag settles on the
                // nearer side.
                if (mOpen && Math.abs(ev.getX() - mDownX) <= mTouchSlop)
                    showContent();
                else if (mOffset > getBehindWidth() / 2)
                    smoothMoveTo(getBehindWidth(), true);
                else
                    showContent();
                return true;
        }
        return true;
    }
}
