/*
 * Declares what an activity hosting a SlidingMenu must offer: placing a view behind the content,
 * enabling action-bar sliding, and showing or toggling the content and menus.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control.app;

import android.view.View;
import android.view.ViewGroup;

import kr.co.torvotro.webhard.filecitystreaming4.control.SlidingMenu;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View v);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

}
