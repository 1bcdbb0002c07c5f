/*
 * Shows a screen whose request button runs a fixed HLS request through httpApi in the background.
 * It then cuts the playlist URL out of the reply and opens the video activity with it. A left-menu
 * click is passed to the callback given by setButtonClickCallback.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.host.httpApi;
import kr.co.torvotro.webhard.vlcvideo.video;

public class StreamingFragment extends Fragment
{
	private View mView;
	private OnButtonCallback mButtonClickCallback;
	private static final String TAG = "StreamingFragment";
	
	public void setButtonClickCallback(OnButtonCallback callback){
		 mButtonClickCallback = callback;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		mView = inflater.inflate(R.layout.streaming_fragment, null);
		return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
        Button btnStreaming = mView.findViewById(R.id.btnRequest);
        btnStreaming.setOnClickListener(mClickListener);
        // Returning true consumes back-key events delivered to this view so they go no further;
        // other keys pass on.
        mView.setOnKeyListener(new View.OnKeyListener() 
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                if (keyCode == KeyEvent.KEYCODE_BACK) 
                {
                	
                    return true;
                }
                return false;
            }
        });
    }
    
    public View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
        	switch(view.getId())
        	{
            	// Requires setButtonClickCallback to have been called before this click.
            	case R.id.btn_leftmenu: 
            		mButtonClickCallback.OnButtonClick(view.getId());
            		break;
            	case R.id.btnRequest:
            		testStreaming();
                default:
                    break;
            }
        }
    };
    
    private void testStreaming()
    {
    	// The reply is stored in a field of the task so that onPostExecute, on the main thread,
    	// can hand it to openHLSStreaming once the background request ends.
    	final AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>()
		{
    		String strResponse;
			@Override
			protected void onPreExecute()
			{
				
			}
 
			@Override
			protected Void doInBackground(Void... params)
			{
				strResponse = httpApi.testRequest("/_hls?m_uid=d:/download/S/test3.avi&path=d:/download/S/test3.avi");				
				return null;
			}
 
			@Override
			protected void onPostExecute(Void result)
			{
				openHLSStreaming(strResponse);
			}
		};
		task.execute();
    }
    
    /**
     * Takes the text between the first <M3U8_URL> and </M3U8_URL> tags. For
     * "<M3U8_URL>abc</M3U8_URL>", start is 0 plus 10 and end is 13, giving "abc". A null reply or
     * a missing end tag throws; the error is logged and no video opens.
     */
    void openHLSStreaming(String strResponse){
    	try{
    		String start_tag = "<M3U8_URL>";
    		String end_tag = "</M3U8_URL>";
    		int start = strResponse.indexOf(start_tag) + start_tag.length();
    		int end = strResponse.indexOf(end_tag);
    		String strURL = strResponse.substring(start,end);
    		
    		Intent intent= new Intent(mView.getContext(), video.class);
    		intent.putExtra("SubtitlePath", "/mnt/sdcard/Download/test3.smi");
    		intent.putExtra("StreamUrl", strURL);
    		startActivity(intent);
    		
    	}catch(Exception e){
    		Log.e(TAG,"error"+e.getMessage());
    	}
    }
}
