/*
 * Sets up every screen built on it as a sliding-menu activity. The title comes from the resource
 * id given to the constructor, and a LeftMenuFragment is committed into the behind view. The menu
 * then gets its shadow, offset, fade and full-screen swipe. The activity registers itself as the
 * menu's open listener, and getLeftMenu exposes the fragment to subclasses.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.SlidingMenu;
import kr.co.torvotro.webhard.filecitystreaming4.control.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenListener
{

	private int mTitleRes;
	/**
	 * Set only in onCreate, so getLeftMenu returns null before that.
	 */
	protected Fragment mFrag;

	public BaseActivity(int titleRes)
    {
        mTitleRes = titleRes;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);


		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new LeftMenuFragment();
		t.replace(R.id.menu_frame, mFrag);
		// commit is asynchronous, so the fragment is attached later, not by the time onCreate
		// returns.
		t.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        getSlidingMenu().setOnOpenListener(this);
	}

    public Fragment getLeftMenu() {
        return mFrag;
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
	}


    @Override
    public void onOpen() {
        int nID = mFrag.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
