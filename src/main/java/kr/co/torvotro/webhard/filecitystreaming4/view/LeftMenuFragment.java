/*
 * Builds the app's left slide menu: a fixed block of nine tappable rows plus a five-entry category
 * list, all inflated from a layout. Every tap is turned into a Bundle whose "type" key is
 * "toggle", "location" (with a "subtitle_url" made from FCApplication.getHttpDomian() plus a page
 * path) or "view" (with a view name). switchFragment is the single exit point; it forwards the
 * Bundle to the hosting MainActivity's switchContent. onCreateView must run before
 * onActivityCreated, because the second looks up every child through the root view stored by the
 * first.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

public class LeftMenuFragment extends Fragment {

	TextView mMenuTitle;
	ListView mList;
	MenuAdapter mMenuAdapter;
	FrameLayout mAccountLayout;

	FrameLayout mUserLayout;
	/**
	 * Root of the inflated menu layout; set in onCreateView and used for every findViewById in
	 * onActivityCreated.
	 */
	View mMyView;
	Timer mTimer = null;

	TextView userNameTextView;

	boolean bViewInit = false;

	private static final String TAG = "LeftMenuFragment";

	public LeftMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container is given to the inflater; the returned view
		// is attached by the fragment framework.
		mMyView = inflater.inflate(R.layout.left_menu_fragment, null);

		return mMyView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMenuTitle = mMyView.findViewById(R.id.myMenu);
		mUserLayout = mMyView.findViewById(R.id.userMenu_layout);

		// All nine fixed rows share one listener, which tells them apart by view id.
		mMyView.findViewById(R.id.menu_layout_mymenu)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_zzim)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_event2)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_charge)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_downlist)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_point)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_mypage)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_qna)
				.setOnClickListener(mClickListener);
		mMyView.findViewById(R.id.menu_layout_setting)
				.setOnClickListener(mClickListener);

		// Dividers are removed, and the order of the add calls below fixes the list positions 0 to
		// 4 that listViewClickListener switches on.
		mList = mMyView.findViewById(R.id.left_menu_list);
		mList.setDivider(null);
		mMenuAdapter = new MenuAdapter(getActivity());
		mMenuAdapter.add(new MenuItem("인기 100", R.drawable.m_hot30));
		mMenuAdapter.add(new MenuItem("영화", R.drawable.m_movie));
		mMenuAdapter.add(new MenuItem("TV방송", R.drawable.m_drama));
		mMenuAdapter.add(new MenuItem("애니메이션", R.drawable.m_animation));
		mMenuAdapter.add(new MenuItem("교육", R.drawable.m_video));

		// The adapter is set before the item listener so the listener's positions refer to the
		// five items just added.
		mList.setAdapter(mMenuAdapter);
		mList.setOnItemClickListener(listViewClickListener);

		mMenuTitle.setText("마이메뉴");
		mUserLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each fixed row's id to a message. For example, tapping menu_layout_point sends type
	 * "location" with subtitle_url set to the domain plus "main.php?fm=mypage&pm=point"; tapping
	 * menu_layout_setting sends type "view" with view "setting"; unknown ids send nothing.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {
		// Created once with the listener and reused by every click, so each message is written
		// into the same Bundle instance.
		Bundle msg = new Bundle();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_layout_mymenu:
				msg.putString("type", "toggle");
				switchFragment(msg);

				break;
			case R.id.menu_layout_zzim:
				msg.putString("type", "location");
				msg.putString(
						"subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=mypage&pm=bookmark");
				switchFragment(msg);
				break;
			case R.id.menu_layout_event2:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=event&pm=event_list");
				switchFragment(msg);
				break;
			case R.id.menu_layout_charge:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=charge&pm=new_point");
				switchFragment(msg);
				break;
			case R.id.menu_layout_downlist:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=mypage&pm=buy");
				switchFragment(msg);
				break;
			case R.id.menu_layout_point:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=mypage&pm=point");
				switchFragment(msg);
				break;
			case R.id.menu_layout_mypage:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=mypage&pm=main");
				switchFragment(msg);
				break;
			case R.id.menu_layout_qna:
				msg.putString("type", "location");
				msg.putString("subtitle_url", FCApplication.getHttpDomian()
						+ "main.php?fm=mypage&pm=counsel");
				switchFragment(msg);
				break;
			case R.id.menu_layout_setting:
				msg.putString("type", "view");
				msg.putString("view", "setting");
				switchFragment(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps a list position to a board page. For example, position 1 is the second item added and
	 * sends type "location" with subtitle_url set to the domain plus
	 * "main.php?fm=board&pm=board_list&cateCode=BD_MV". A fresh Bundle is built on each tap.
	 */
	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle msg = new Bundle();
			switch (position) {
			case 0:
				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_ES&cateCode2=BD_ES_01");
				switchFragment(msg);
				break;
			case 1:
				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_MV");
				switchFragment(msg);
				break;
			case 2:
				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_DM&cateCode2=BD_DM_04");
				switchFragment(msg);
				break;
			case 3:
				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_AN");
				switchFragment(msg);
				break;
			case 4:

				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_EC");
				switchFragment(msg);
				break;
			case 6:
				msg.putString("type", "location");
				msg.putString("subtitle_url",
						FCApplication.getHttpDomian()
								+ "main.php?fm=board&pm=board_list&cateCode=BD_AD");
				switchFragment(msg);
				break;
			case 7:
				msg.putString("type", "view");
				msg.putString("view", "mystreaming");
				switchFragment(msg);
				break;
			case 8:
				msg.putString("type", "view");
				msg.putString("view", "invite_frient");
				switchFragment(msg);
				break;
			// Any position without a case returns without sending a message.
			default:
				return;
			}
		}
	};


	@SuppressWarnings("deprecation")
	private boolean isLeftMenuShow() {

		if (this.getActivity() == null) {
		}

		return false;
	}

	/**
	 * Sends a Bundle with no keys at all, so it carries no "type" for switchContent to read.
	 */
	public void switchtoHome() {

		Bundle msg = new Bundle();
		switchFragment(msg);
	}

	/**
	 * Does nothing when the fragment is detached (no activity) or when the host is not a
	 * MainActivity; otherwise it hands the Bundle over unchanged.
	 */
	public void switchFragment(Bundle msg) {
		if (this.getActivity() == null) {
			return;
		}

		if (getActivity() instanceof kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity) {
			((MainActivity) getActivity()).switchContent(msg);
		}

	}

	/**
	 * Passes 0 as the row layout id because getView inflates left_menu_row itself instead of
	 * letting ArrayAdapter do it.
	 */
	public class MenuAdapter extends ArrayAdapter<MenuItem> implements
			View.OnClickListener {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			try {
				MenuItem item = getItem(position);

				ViewListItemHolder holder = null;
				// A new row is inflated and its child views are cached in a holder stored as the
				// row's tag; recycled rows read the holder back, so findViewById runs once per row
				// view.
				if (convertView == null) {
					holder = new ViewListItemHolder();

					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.left_menu_row, null);
					holder.layout = (LinearLayout) convertView
							.findViewById(R.id.menu_layout);
					holder.menu_title = (TextView) convertView
							.findViewById(R.id.menu_title);
					holder.icon_image = (ImageView) convertView
							.findViewById(R.id.row_ico);

					convertView.setTag(holder);
				} else {
					holder = (ViewListItemHolder) convertView.getTag();
				}
				// Text and icon are set on every call because a recycled row may last have shown a
				// different item.
				holder.menu_title.setText(item.tag);
				holder.icon_image.setBackgroundResource(item.iconRes);
				// A new touch listener is attached on each bind and replaces the one set before.
				holder.layout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						int x = (int) event.getX();
						int y = (int) event.getY();

						switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							Log.e(TAG, "List Touched!!!!!");
							break;
						case MotionEvent.ACTION_UP:
							Log.e(TAG, "List Released!!!!!");
						}

						// Returning false leaves the event unconsumed, so the layout's normal
						// touch handling continues after the log calls.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public void onClick(View view) {
			int pos = (Integer) view.getTag();
			MenuItem item = getItem(pos);
		}

		private class ViewListItemHolder {
			TextView menu_title;
			ImageView icon_image;
			LinearLayout layout;
			String tag;
		}

	}

	/**
	 * One menu entry: tag is the label shown as the row text, and iconRes is the drawable set as
	 * the row icon's background.
	 */
	private class MenuItem {
		public String tag;
		public int iconRes;
		public boolean bSetBtn;

		public MenuItem(String tag, int icon) {
			this.tag = tag;
			this.iconRes = icon;
		}
	}

}
