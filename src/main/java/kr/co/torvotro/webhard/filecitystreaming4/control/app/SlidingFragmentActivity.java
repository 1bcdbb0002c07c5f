/*
 * Sends every setContentView into the SlidingMenu as its content and every setBehindContentView
 * into it as the menu, while the window holds only the SlidingMenu, added once. The SlidingMenu is
 * built in onCreate, so both setters must come after super.onCreate. The toggle and show calls
 * forward to the SlidingMenu.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import kr.co.torvotro.webhard.filecitystreaming4.control.SlidingMenu;

/**
 * A FragmentActivity whose content view sits on a SlidingMenu, with the behind view as the menu.
 * The menu is put in the window by setContentView, so window features may still be requested
 * after onCreate and before setContentView. Both views are then in the window before pending
 * fragment transactions run in onStart.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

    private SlidingMenu mSlidingMenu;
    /**
     * Guards the single super.setContentView, so later calls only swap the content inside the
     * menu.
     */
    private boolean mMenuAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An activity that never set a content view still gets its menu.
        if (!mMenuAttached)
            setContentView(new FrameLayout(this));
    }

    @Override
    public void setContentView(int id) {
        // Inflating against a throwaway FrameLayout resolves the layout's params, though the next
        // call replaces them with MATCH_PARENT.
        setContentView(LayoutInflater.from(this).inflate(id, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, LayoutParams params) {
        // SlidingMenu measures its children to its own size, so these params do not change the
        // view's size there.
        v.setLayoutParams(params);
        mSlidingMenu.setContent(v);
        if (!mMenuAttached) {
            mMenuAttached = true;
            super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(LayoutInflater.from(this).inflate(id, new FrameLayout(this), false));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, LayoutParams params) {
        v.setLayoutParams(params);
        // This replaces any menu view set earlier.
        mSlidingMenu.setMenu(v);
    }

    /**
     * There is no action bar on a FragmentActivity, so this has nothing to slide.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * Only one menu is kept, so this shows it.
     */
    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showMenu();
    }
}
