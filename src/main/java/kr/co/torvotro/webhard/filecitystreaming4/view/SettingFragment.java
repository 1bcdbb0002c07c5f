/*
 * Shows the settings screen. onActivityCreated wires every row and check image to one shared click
 * listener. It then seeds each check image, and the boolean field that mirrors it, from the values
 * stored in FCApplication, and starts StateCheckTask. That task measures free storage and fetches
 * the latest version info off the main thread. updateStateView puts the result on screen and keeps
 * the version values that openVersionActivity later passes on. Each toggle flips its field,
 * redraws its image and writes the new value back to FCApplication, so field and stored value are
 * expected to agree.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.host.RestHttpClient;

import org.json.JSONObject;

public class SettingFragment extends Fragment
{
	/**
	 * Request codes let onActivityResult tell which child activity returned; both file screens use
	 * the same activity class, so only these codes separate them.
	 */
	private final static int FILE_DOWNLOAD_ACTIVITY = 100;
	private final static int FILE_BOX_ACTIVITY = 200;
	private final static int VERSION_ACTIVITY = 400;
	/**
	 * Root view inflated in onCreateView; every findViewById in onActivityCreated searches it, so
	 * it must be set first.
	 */
	private View mView;
	
	private LinearLayout mExtSDLayout,mPwdChangeLayout;
	private ImageView mExtSDCheckImage;
	private ImageView mPushCheckImage;
	private ImageView mInnerPlayerCheckImage;
	private ImageView mNextVideoNotice;
	private ImageView mHotfileNotice;
	private ImageView mPwdCheckImage,mLteDownloadBlcokCheckImage;
	private TextView  mTextStorageSize,mTextSDCardStorageSize,mTextVersionInfo;
	private static final String TAG = "SettingFragment";
	
	private String mSetPattern = null;
	/**
	 * Mirrors of the stored settings. These defaults match the images drawn before the try in
	 * onActivityCreated, and are replaced there with FCApplication values unless an earlier read
	 * throws.
	 */
	private boolean mSetPushCheck = true;
	private boolean mSetInnerPlayerCheck = true;
	private boolean mSetNextVideoNoticeCheck = true;
	private boolean mSetHotfileNoticeCheck = true;
	private boolean mSetPwdCheck = false;
	private boolean mSetLteDownloadBlockCheck;
	/**
	 * Set by updateStateView when StateCheckTask returns and passed on by openVersionActivity;
	 * until then both versions are null and both install arguments are empty.
	 */
	private String mStoreVersion,mCurVesion,mUpdateinstallArg = "",mUpdateinstallArg2 = "";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		mView = inflater.inflate(R.layout.setting_fragment, null);
		return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
        mView.findViewById(R.id.btn_back).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_download_menu).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_download_contents_box).setOnClickListener(mClickListener);
        mExtSDLayout = mView.findViewById(R.id.layout_ext_memory_menu);
        mView.findViewById(R.id.layout_push_message_menu).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_player_select_menu).setOnClickListener(mClickListener);        
        mView.findViewById(R.id.layout_password_menu).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_version_menu).setOnClickListener(mClickListener);
        mPwdChangeLayout = mView.findViewById(R.id.layout_password_chage_menu);
        mPwdChangeLayout.setOnClickListener(mClickListener);
        // Separate row that shows the SD card's free size; it is shown or hidden together with
        // mExtSDLayout below.
        View view = mView.findViewById(R.id.sdcard_size_layout);
        
        mTextStorageSize = mView.findViewById(R.id.text_storage_size);
        mTextSDCardStorageSize = mView.findViewById(R.id.text_sdcard_storage_size);
        mTextVersionInfo = mView.findViewById(R.id.text_version_info);
        
        mExtSDCheckImage = mView.findViewById(R.id.btn_check_ext_sd);
        mPushCheckImage = mView.findViewById(R.id.btn_check_push);
        mInnerPlayerCheckImage = mView.findViewById(R.id.btn_check_player);
        mNextVideoNotice = mView.findViewById(R.id.btn_check_player_next_video);
        mHotfileNotice = mView.findViewById(R.id.btn_check_player_open_hotfile);
        mPwdCheckImage = mView.findViewById(R.id.btn_check_pwd);
        mLteDownloadBlcokCheckImage = mView.findViewById(R.id.btn_check_lte_block);
        
        mExtSDCheckImage.setOnClickListener(mClickListener);
        mPushCheckImage.setOnClickListener(mClickListener);
        mInnerPlayerCheckImage.setOnClickListener(mClickListener);
        mPwdCheckImage.setOnClickListener(mClickListener);
        mNextVideoNotice.setOnClickListener(mClickListener);
        mHotfileNotice.setOnClickListener(mClickListener);
        mLteDownloadBlcokCheckImage.setOnClickListener(mClickListener);
        
        // Drawn before the try, so these rows still show a state if a FCApplication read below
        // throws.
        mPushCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        mInnerPlayerCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        mPwdCheckImage.setBackgroundResource(R.drawable.icon_check_off);
        
        // One catch covers every read, so an exception skips the remaining rows, which keep the
        // defaults above or the layout's own.
        try
        {
        	if(FCApplication.is_lte_block()){
        		mLteDownloadBlcokCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        		mSetLteDownloadBlockCheck = true;
        	}else{
        		mLteDownloadBlcokCheckImage.setBackgroundResource(R.drawable.icon_check_off);
        		mSetLteDownloadBlockCheck = false;
        	}
        	if(FCApplication.isUsePwdPattern())
        	{
        		mSetPattern = FCApplication.getPwdPattern();
        		mPwdCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        		mPwdChangeLayout.setVisibility(View.VISIBLE);
        		mSetPwdCheck = true;
        	}else{
        		mPwdCheckImage.setBackgroundResource(R.drawable.icon_check_off);
        		mPwdChangeLayout.setVisibility(View.GONE);
        		mSetPwdCheck = false;
        	}            		
        	Log.d(TAG,"Push Check " + FCApplication.isUsePushMessage());
        	if(FCApplication.isUsePushMessage()){
        		mPushCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        		mSetPushCheck = true;
        	}else{
        		mPushCheckImage.setBackgroundResource(R.drawable.icon_check_off);
        		mSetPushCheck = false;
        	}              	
        	Log.d(TAG,"inner player check "+ FCApplication.isUseInnerPlayer());
        	if(FCApplication.isUseInnerPlayer()){
        		mInnerPlayerCheckImage.setBackgroundResource(R.drawable.icon_check_on);
        		mSetInnerPlayerCheck = true;
        	}else{
        		mInnerPlayerCheckImage.setBackgroundResource(R.drawable.icon_check_off);
        		mSetInnerPlayerCheck = false;
        	}  
            if(FCApplication.isNextVideoNotice())
            {
            	mNextVideoNotice.setBackgroundResource(R.drawable.icon_check_on);
            	mSetNextVideoNoticeCheck = true;
            }else{
            	mNextVideoNotice.setBackgroundResource(R.drawable.icon_check_off);
            	mSetNextVideoNoticeCheck = false;
            } 
            if(FCApplication.isHotfileNotice())
            {
            	mHotfileNotice.setBackgroundResource(R.drawable.icon_check_on);
            	mSetHotfileNoticeCheck = true;
            }else{
            	mHotfileNotice.setBackgroundResource(R.drawable.icon_check_off);
            	mSetHotfileNoticeCheck = false;
            } 
            
            String path = FCApplication.getPathExternal_SD();
            // With no known SD card path both SD rows are hidden and the stored flag is cleared,
            // so it cannot stay on while no card path exists.
            if(path != null && path.length() > 0 ){
            	mExtSDLayout.setVisibility(View.VISIBLE);
            	view.setVisibility(View.VISIBLE);
            	if(FCApplication.isUseExternal_SD()){
            		mExtSDCheckImage.setBackgroundResource(R.drawable.icon_check_on);
            	}else{
            		mExtSDCheckImage.setBackgroundResource(R.drawable.icon_check_off);
            	}
            }else{
            	FCApplication.setUseExternal_SD(false);
            	view.setVisibility(View.GONE);
            	mExtSDLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
        
        // Started last because its result goes to updateStateView, which writes into the text
        // views found above.
        new StateCheckTask().execute();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
	/**
	 * One listener serves every clickable row and image, dispatching on view id; an id with no
	 * case, such as the password rows, falls to default and does nothing here.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
        	switch(view.getId())
        	{
        		case R.id.btn_check_ext_sd:
        			toggleUseExternalSDUse();
        			break;
        		case R.id.btn_check_push:
        			togglePushMessagSet();
        			break;
        		case R.id.btn_check_player:
        			togglePlayerSelectSet();
        			break;
        		case R.id.btn_check_player_next_video:
        			toggleNextVideoNoticeSelectSet();
        			break;
        		case R.id.btn_check_player_open_hotfile:
        			toggleReCommaendNoticeselectSet();
        			break;
        		case R.id.layout_download_menu:
        			openDownloadActivity();
        			break;
        		case R.id.layout_download_contents_box:
        			openStorageActivity();
        			break;
        		case R.id.layout_version_menu:
        			openVersionActivity();
        			break;
        		case R.id.btn_check_lte_block:
        			toggleLteDownloadBlock();
        			break;
            	case R.id.btn_back:
            		backHomeView();
            		break;
                default:
                    break;
            }
        }
    };

    
    /**
     * Reads StateCheckTask's list by position: 0 internal free size, 1 SD card free size, 2 store
     * version, 3 and 4 install arguments, each used only if present. For example a three-entry
     * list sets both sizes and the store version and leaves both install arguments as they were.
     */
    private void updateStateView(ArrayList<String> list)
    {
    	// Kept when the list has no version entry, as when the version fetch failed.
    	String szVersion = new String("Unknown");
    	if(list.size() > 0)
			mTextStorageSize.setText(list.get(0));
		if(list.size() > 1)
			mTextSDCardStorageSize.setText(list.get(1));
		if(list.size() > 2)
			szVersion = list.get(2);
		if(list.size() > 3)
			mUpdateinstallArg = list.get(3);
		if(list.size() > 4)
			mUpdateinstallArg2 = list.get(4);

		try 
		{
			// The label always shows the installed version; the fetched one is only kept in
			// mStoreVersion for the version screen.
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			mCurVesion = version;
			mStoreVersion = szVersion; 
			if(version != null && version.equals(szVersion)){
				mTextVersionInfo.setText("V "+version);
				
			}else{
				mTextVersionInfo.setText("V "+version);
			}
		}catch (PackageManager.NameNotFoundException e) {
			
		}
    }
    
    /**
     * Asks the host MainActivity to show the my-page path under the FCApplication domain. Does
     * nothing when the fragment is detached, since getActivity() is then null, or when the host is
     * another activity.
     */
    private void backHomeView()
    {
    	if(getActivity() == null){
			return;
		}
    	if(getActivity() instanceof MainActivity){
			MainActivity activity = (MainActivity)getActivity();
	    	Bundle bundle = new Bundle();
			bundle.putString("type", "location");
			String strURL = FCApplication.getHttpDomian() + "mypage/#tab=1";
			bundle.putString("subtitle_url", strURL);
			activity.switchContent(bundle);
		}
    }
    
    /**
     * Flips the field seeded in onActivityCreated rather than rereading FCApplication, so the
     * field must match the stored value; the image and the saved value then both follow the new
     * field. The toggles below follow the same order.
     */
    private void togglePushMessagSet(){
    	mSetPushCheck = !mSetPushCheck;
    	mPushCheckImage.setBackgroundResource((mSetPushCheck)? R.drawable.icon_check_on:R.drawable.icon_check_off);
    	Log.d(TAG,"Set Push Check " + mSetPushCheck);
    	FCApplication.setUsePushMessage(mSetPushCheck);
    }
    
    private void togglePlayerSelectSet(){
    	mSetInnerPlayerCheck = !mSetInnerPlayerCheck;
    	mInnerPlayerCheckImage.setBackgroundResource((mSetInnerPlayerCheck)? R.drawable.icon_check_on:R.drawable.icon_check_off);
    	Log.d(TAG,"Set Player Check " + mSetInnerPlayerCheck);
    	FCApplication.SetUseInnerPlayer(mSetInnerPlayerCheck);
    }
    
    private void toggleNextVideoNoticeSelectSet(){
    	mSetNextVideoNoticeCheck = !mSetNextVideoNoticeCheck;
    	mNextVideoNotice.setBackgroundResource((mSetNextVideoNoticeCheck)? R.drawable.icon_check_on:R.drawable.icon_check_off);
    	Log.d(TAG,"Set Player Check " + mSetNextVideoNoticeCheck);
    	FCApplication.SetNextVideoNotice(mSetNextVideoNoticeCheck);
    }
    private void toggleReCommaendNoticeselectSet(){
    	mSetHotfileNoticeCheck = !mSetHotfileNoticeCheck;
    	mHotfileNotice.setBackgroundResource((mSetHotfileNoticeCheck)? R.drawable.icon_check_on:R.drawable.icon_check_off);
    	Log.d(TAG,"Set Player Check " + mSetHotfileNoticeCheck);
    	FCApplication.setHotfileNotice(mSetHotfileNoticeCheck);
    }
    
    private void toggleLteDownloadBlock(){
    	mSetLteDownloadBlockCheck = !mSetLteDownloadBlockCheck;
    	mLteDownloadBlcokCheckImage.setBackgroundResource((mSetLteDownloadBlockCheck)? R.drawable.icon_check_on:R.drawable.icon_check_off);
    	Log.d(TAG,"Set Download Check " + mSetLteDownloadBlockCheck);
    	FCApplication.set_is_lte_block(mSetLteDownloadBlockCheck);
    }
    
    private void openDownloadActivity(){
    	Intent intent = new Intent(getActivity(),FileDownloadActivity.class);
    	startActivityForResult(intent, FILE_DOWNLOAD_ACTIVITY);
    }
    
    /**
     * Unlike the other toggles this reads the stored flag instead of a field. It saves the flipped
     * value before the try, so the saved value changes even if the cast to MainActivity or the
     * service call below throws and is swallowed.
     */
    private void toggleUseExternalSDUse() {
    	boolean is_check = ! FCApplication.isUseExternal_SD();
    	FCApplication.setUseExternal_SD(is_check);
    	try{
    		MainActivity activity = (MainActivity)getActivity();
    		if(is_check){
    			mExtSDCheckImage.setBackgroundResource(R.drawable.icon_check_on);
    			String strAppPath = FCApplication.getPathExternal_SD();
    			// Turning the card on gives the download service the card path; turning it off
    			// passes an empty path.
    			activity.GetDownloadService().setUseSDCard(strAppPath);
    		}else{
    			mExtSDCheckImage.setBackgroundResource(R.drawable.icon_check_off);
    			activity.GetDownloadService().setUseSDCard("");
    		}
		}catch(Exception e){
		}
    }
    
	/**
	 * Same activity as openDownloadActivity, told by the type extra to open the file box, with its
	 * own request code so its result reaches the FILE_BOX_ACTIVITY case.
	 */
	private void openStorageActivity(){
    	Intent intent = new Intent(getActivity(),FileDownloadActivity.class);
    	intent.putExtra("type", "FileBox");	
    	startActivityForResult(intent, FILE_BOX_ACTIVITY);
    }
	
	/**
	 * Passes the versions and install arguments stored by updateStateView; if opened before
	 * StateCheckTask finishes, the screen gets null versions and empty arguments.
	 */
	private void openVersionActivity(){
    	Intent intent = new Intent(getActivity(),VersionActivity.class);
    	intent.putExtra("curVersion", mCurVesion);
    	intent.putExtra("storeVersion", mStoreVersion);
    	intent.putExtra("update_arg1", mUpdateinstallArg);
    	intent.putExtra("update_arg2", mUpdateinstallArg2);
    	startActivityForResult(intent, VERSION_ACTIVITY);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the two file screens are handled, each only for C.RESULT_HOME; the version screen's
    	// result and any other code are ignored.
    	switch(requestCode)
    	{
    		case FILE_DOWNLOAD_ACTIVITY:{
				if(resultCode == C.RESULT_HOME)
				{
					backHomeView();
				}
				break;
    		}
    		case FILE_BOX_ACTIVITY:{
    			if(resultCode == C.RESULT_HOME)
				{
					backHomeView();
				}
    		}
    	}
    }
    
    /**
     * Turns the password option on and saves the given pattern through FCApplication, showing the
     * change-password row as onActivityCreated does when a pattern is stored.
     */
    private void setPatternState(String pattern)
    {
    		mSetPwdCheck = true;
    		mPwdCheckImage.setBackgroundResource(R.drawable.icon_check_on);
    		mPwdChangeLayout.setVisibility(View.VISIBLE);
    		FCApplication.setUsePwdPattern(pattern);
    }
    
    /**
     * Builds the positional list that updateStateView reads; the network fetch in doInBackground
     * runs off the main thread.
     */
    private class StateCheckTask extends AsyncTask<Void, Void, ArrayList<String>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<String> doInBackground(Void... params)
		{	
			ArrayList<String> array = new ArrayList<String>();
			if(FCApplication.isUseExternal_SD())
				Log.d(TAG,"isUseExternal_SD + " + DownloadService.getAvailableSDCardMemorySize());
			else
				Log.d(TAG,"UnUseExternal_SD");
			
			// Index 0 is the free internal size and index 1 the free SD card size, or "0KB" when
			// no card path is known, so these two entries always exist before any fetch.
			array.add(DownloadService.FormatSize(DownloadService.getAvailableExternalMemorySize()));
			String strAppPath = FCApplication.getPathExternal_SD();
            if(strAppPath != null && strAppPath.length() > 0)
            	array.add(DownloadService.FormatSize(DownloadService.getAvailableSDCardMemorySize()));
            else
            	array.add("0KB"); 
			// Only the first platform constant whose getValue() is 1 is fetched. Each branch adds
			// the version name at index 2 and one or two link or package entries after it. A
			// failure is swallowed and keeps what was added before it, so a missing second key
			// leaves three entries and both install arguments unset.
			try 
			{
				if(1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()){
					String strResult = RestHttpClient.executeHttpGet("https://updates.example/app/service/mtos/version.json");
					JSONObject object = new JSONObject(strResult);
					array.add(object.getString("android_version_name"));
					array.add(object.getString("android_package_name"));
				}else if(1 == C.MARKET_FLATFORMS.ONE_STORE.getValue()){
					String strResult = RestHttpClient.executeHttpGet("https://updates.example/app/service/mtos/android_version.json");
					JSONObject object = new JSONObject(strResult);
					array.add(object.getString("android_onestore_version_name"));
					array.add(object.getString("android_onestore_package_link"));
					array.add(object.getString("android_onestore_package_error_link"));
				}else if(1 == C.MARKET_FLATFORMS.DIRECT.getValue()){
					String strResult = RestHttpClient.executeHttpGet("https://updates.example/app/service/mtos/android_version.json");
					JSONObject object = new JSONObject(strResult);
					array.add(object.getString("android_direct_version_name"));
					array.add(object.getString("android_direct_package_link"));
				}
			}catch (Exception e) {
			}
			
			return array;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result)
		{
			// The user may have left the screen before the fetch ended.
			if(getActivity() != null)
				updateStateView(result);
		}
	}
}
