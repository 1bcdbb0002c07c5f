/*
 * Shows four guide images in a swipeable slider and, once the user moves past the last one,
 * reopens the video player with the intent that started this screen. Back presses, taps on a slide
 * and page changes all use one rule: if the last recorded position is the final slide, onFinish
 * runs; otherwise the slider moves forward one slide. mPrePosition changes only in onPageSelected,
 * so the other handlers act on the most recent page change the slider reported.
 */
package kr.co.torvotro.webhard.vlcvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.InfiniteViewPager;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import tv.torvotro.webhard.filecitystreaming5.R;

public class PlayerCoachMarkActivity extends Activity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

	private final String TAG = "PlayerCoachMarkActivity";

	private SliderLayout	mCoachMarkSlider;
	private Intent			mIn;

	/**
	 * Index of the slide last reported by onPageSelected; 0 is the first slide, matching the
	 * slider's starting page.
	 */
	private int				mPrePosition = 0;


	/**
	 * Ordered (label, drawable id) pairs; its size decides which index counts as last (3 for four
	 * entries), and while it is null every handler returns without acting.
	 */
	ArrayList<Pair<String, Integer>>	mFileMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_coach_mark);

		mIn = getIntent();
		mPrePosition = 0;

		mCoachMarkSlider = findViewById(R.id.coach_mark_slider);

		mFileMap = new ArrayList<Pair<String, Integer>>();

		mFileMap.add(new Pair<String, Integer>("1 ", R.drawable.mark_01));
		mFileMap.add(new Pair<String, Integer>("2", R.drawable.mark_02));
		mFileMap.add(new Pair<String, Integer>("3", R.drawable.mark_03));
		mFileMap.add(new Pair<String, Integer>("4", R.drawable.mark_04));

		for(Pair<String, Integer> name : mFileMap)
		{
			TextSliderView textSliderView = new TextSliderView(this);

			// Each slide shows one drawable scaled to fit and sends taps to onSliderClick.
			textSliderView
					.image(name.second)
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(this);


			//add your extra information
			textSliderView.bundle(new Bundle());
			// The label is stored in the slide's bundle under "extra"; nothing in this class reads
			// it back.
			textSliderView.getBundle()
					.putString("extra",name.first);

			mCoachMarkSlider.addSlider(textSliderView);
		}

		mCoachMarkSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		mCoachMarkSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		// DescriptionAnimation hides the text description in every transition, so only the image
		// is seen.
		mCoachMarkSlider.setCustomAnimation(new DescriptionAnimation());
		mCoachMarkSlider.addOnPageChangeListener(this);

		//set correct margin
		InfiniteViewPager pager = mCoachMarkSlider.findViewById(R.id.daimajia_slider_viewpager);
		if(pager != null )
		{
			float scale = getResources().getDisplayMetrics().density;

			// Keeps a 20dp strip below the pages, where the Center_Bottom indicator is set; at
			// density 3.0 that is Math.round(60.0) = 60 pixels.
			pager.setPadding(0,0,0,Math.round(20*scale)) ;
		}
	}

	/**
	 * Back never leaves this screen directly: it advances one slide, and only on the last slide
	 * does it open the player.
	 */
	@Override
	public void onBackPressed()
	{
		if( mFileMap == null )
		{
			return;
		}

		if( mPrePosition == mFileMap.size()-1 )
		{

			onFinish();

		}
		else
		{
			mCoachMarkSlider.moveNextPosition(true);
		}
	}

	/**
	 * Needs mIn from onCreate: the new intent keeps its data URI and every extra, uses the custom
	 * VIEW action, and false is passed to FCApplication.SetShowCoachMarkPlayer before the player
	 * starts and this screen closes.
	 */
	private void onFinish()
	{
		Intent intent = new Intent("kr.co.torvotro.webhard.vlcvideo.action.VIEW", mIn.getData());
		intent.putExtras(mIn.getExtras());

		FCApplication.SetShowCoachMarkPlayer(false);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {

		if( mFileMap == null )
		{
			return;
		}

		if( mPrePosition == mFileMap.size()-1 )
		{
			onFinish();
		}
		else
		{
			mCoachMarkSlider.moveNextPosition(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * The infinite pager wraps, so a forward swipe from the last slide (3) lands on 0; that pair
	 * is treated as finishing.
	 */
	@Override
	public void onPageSelected(int position) {

		Log.d(TAG, "onPageSelected      position: " + position);

		if( mFileMap == null )
		{
			return;
		}
		if( mPrePosition == mFileMap.size()-1 && position == 0 )
		{
			onFinish();
		}

		// Stored after the check so the comparison above sees the previous page, not the new one.
		mPrePosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * All four hooks do the same thing: hide description_layout on the page entering or leaving,
	 * when that view exists.
	 */
	public class DescriptionAnimation implements BaseAnimationInterface {

		@Override
		public void onPrepareCurrentItemLeaveScreen(View current){
			View descriptionLayout = current.findViewById(R.id.description_layout);
			if(descriptionLayout!=null)
				descriptionLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPrepareNextItemShowInScreen(View next){
			View descriptionLayout = next.findViewById(R.id.description_layout);
			if(descriptionLayout!=null)
				descriptionLayout.setVisibility(View.GONE);

		}

		@Override
		public void onCurrentItemDisappear(View view){
			View descriptionLayout = view.findViewById(R.id.description_layout);
			if(descriptionLayout!=null)
				descriptionLayout.setVisibility(View.GONE);
		}

		@Override
		public void onNextItemAppear(View view){
			View descriptionLayout = view.findViewById(R.id.description_layout);
			if(descriptionLayout!=null)
				descriptionLayout.setVisibility(View.GONE);
		}
	}
}
