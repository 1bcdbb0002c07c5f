/*
 * Plays a stream URL from the intent in a VideoView and, when a readable SMI subtitle path is
 * given, shows the matching caption and its sync time under the video, with a rolling debug log.
 * onCreate parses the SMI file into (start ms, text) entries in file order and starts playback; a
 * background thread then posts a message every 300 ms. The handler, on the main thread, reads the
 * playback position, finds the caption with getSyncIndex and updates the views. It also treats a
 * position change of over 5 s as a jump and restarts the stream there through PlayRelease.
 */
package kr.co.torvotro.webhard.vlcvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import tv.torvotro.webhard.filecitystreaming5.R;

public class video extends Activity {
	private static final String TAG="TorvoTro video";
	private TextView subtitle;
	private TextView logView;
	/**
	 * getSyncIndex needs ascending start times, which holds when SYNC tags appear in time order.
	 */
	private ArrayList<smiData> parsedSmi;
	private boolean useSmi;
	private int countSmi;

	MediaMetadataRetriever mediaMetadataRetriever;
	private VideoView videoView;

	MediaController mMediaController = null;
	private	String	mStreamUrl = new String();

	private int nLogCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		Intent i = getIntent();

		// smiPath must not be null, because new File(null) throws NullPointerException.
		String smiPath = i.getStringExtra("SubtitlePath");

		mStreamUrl = i.getStringExtra("StreamUrl");
		System.out.println(mStreamUrl);

		videoView = findViewById(R.id.videoView1);
		subtitle = findViewById(R.id.subtitle);
		logView = findViewById(R.id.logView);

		File smiFile = new File(smiPath);
		if (smiFile.isFile() && smiFile.canRead()) {
				useSmi = true;
				String currentLine;
				BufferedReader buffReader;
				currentLine = null;
				// text collected for the current SYNC block
				String syncText = null;
				long time = -1;
				parsedSmi = new ArrayList<smiData>();
					try {
						// The subtitle text is decoded as MS949.
						buffReader = new BufferedReader( new InputStreamReader(new FileInputStream(new File(smiFile.toString())), "MS949"));
						int preSync = 0;

					// Lines before the first SYNC are skipped; each new SYNC saves the previous
					// block, and later lines join the current text with no separator.
					while ((currentLine = buffReader.readLine()) != null) {
						if(currentLine.contains("<SYNC")) {
							if(time != -1){
								parsedSmi.add(new smiData(time, syncText));
							}
							// For "<SYNC Start=1500><P Class=X>Hello" the time is the text between
							// the first '=' and the first '>' (1500), and the two cuts below leave
							// "Hello".
							time = Integer.parseInt(currentLine.substring(currentLine.indexOf("=") + 1, currentLine.indexOf(">")));
							syncText = currentLine.substring(currentLine.indexOf(">") + 1, currentLine.length());
							syncText = syncText.substring(syncText.indexOf(">") + 1, syncText.length());
							preSync = 1;
						} else if (preSync == 1){
							syncText += currentLine;
						}
					}
					// the last SYNC block ends with the file
					if(time != -1){
						parsedSmi.add(new smiData(time, syncText));
					}
					// a file without any SYNC block has no subtitle to show
					useSmi = !parsedSmi.isEmpty();
					buffReader.close();
				} catch (IOException e) {
					System.err.println(e);
					useSmi = false;
				}

		} else {
			useSmi = false;
		}

		subtitle.setText("");
		mMediaController = new MediaController(this);
		Uri	videoUri = Uri.parse(mStreamUrl);
		videoView.setVideoURI(videoUri);
		videoView.setMediaController(mMediaController);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				String	strLog = "OnPrepare-> p: " + String.valueOf(mp.getCurrentPosition()) + " d:" + String.valueOf(mp.getDuration());
				AddLog( strLog );
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
					public void onCompletion(MediaPlayer mp)
					{
						String	strLog = "OnComplete-> p: " + String.valueOf(mp.getCurrentPosition()) + " d:" + String.valueOf(mp.getDuration());
						AddLog( strLog );
					}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp) {
				String	strLog = "OnPrepare-> p: " + String.valueOf(mp.getCurrentPosition()) + " d:" + String.valueOf(mp.getDuration());
				AddLog( strLog );
			}
		});

		videoView.requestFocus();
		videoView.start();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
			}
		});

		// Without parsed subtitles no timer starts, so the handler never runs and never reads
		// parsedSmi.
		if (useSmi) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// ends once the screen is destroyed
						while (!isDestroyed()) {
							// The Handler was created with the activity on the main thread, so
							// handleMessage touches the views there, not on this thread.
							Thread.sleep(300);
							myHandler.sendMessage(myHandler.obtainMessage());
						}
					} catch (Throwable t) {
						return;
					}
				}
			}).start();
		}
	}

	/**
	 * Restarts the same URI from scratch and seeks to nPosition milliseconds.
	 */
	private void PlayRelease( int nPosition )
	{
		Uri	videoUri = Uri.parse(mStreamUrl);

		if( videoView.isPlaying() ) {
			videoView.stopPlayback();
		}

		videoView.setVideoURI(videoUri);
		videoView.setMediaController(mMediaController);
		videoView.requestFocus();
		videoView.start();

		videoView.seekTo(nPosition);
	}

	Handler myHandler = new Handler() {
		// Last position seen, and the count of normal ticks since the last jump.
		private long nPrePlayPos = 0;
		private int nValidCount = 0;

		public void handleMessage(Message msg) {
			if( !videoView.isPlaying() )
				return;

			long time = videoView.getCurrentPosition();
			int	duration = videoView.getDuration();
			int	bufferPercentage = videoView.getBufferPercentage();

			long nDiff = Math.abs( time - nPrePlayPos );
			// E.g. previous 60000, now 70000, count 12: diff 10000 logs "Play Jump -> 70-60" and
			// restarts at 70000; resetting the count means the next ten ticks (about 3 s) cannot
			// trigger another restart.
			if( nDiff > 5000 && nValidCount > 10 ) {
				String	strLog = "Play Jump -> " + String.valueOf(time / 1000) + "-" + String.valueOf(nPrePlayPos/1000);
				AddLog(strLog);

				nPrePlayPos = time;
				nValidCount = 0;
				PlayRelease((int)time);
			}
			else
			{

				nPrePlayPos = time;
				nValidCount++;

				countSmi = getSyncIndex(time);

				long syncTime = parsedSmi.get(countSmi).gettime();

				// Splits milliseconds into unpadded h:m:s, e.g. 3725000 ms gives 1:2:5.
				int sec = (int) (time / 1000) % 60;
				int sec2 = (int) (syncTime / 1000) % 60;
				int min = (int) ((time / (1000 * 60)) % 60);
				int min2 = (int) ((syncTime / (1000 * 60)) % 60);
				int hour = (int) ((time / (1000 * 60 * 60)) % 24);
				int hour2 = (int) ((syncTime / (1000 * 60 * 60)) % 24);

				String timestring_play = String.format("%d:%d:%d", hour, min, sec);
				String timestring_sub = String.format("- %d:%d:%d", hour2, min2, sec2);

				// Html.fromHtml reads SMI markup such as <br>; joining it to a String keeps only
				// the plain text.
				String title = Html.fromHtml(parsedSmi.get(countSmi).gettext()) + timestring_sub;
				subtitle.setText(title);

				String	strLog = String.format( "%s - %s - %d - %d", timestring_play, timestring_sub, duration, bufferPercentage);
				AddLog( strLog );
			}
		}
	};

	/**
	 * The counter is checked before it is increased, so the view clears once it passes 14 and
	 * holds about fifteen lines at a time.
	 */
	void AddLog( String strLog )
	{
		if( nLogCount++ > 14  )
		{
			nLogCount = 0;
			logView.setText( "" );
		}

		logView.append( strLog + "\n" );
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent)
	{
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
	}

	/**
	 * Binary search for the last entry whose start is at or before millisecond. With starts
	 * [0,1500,4000], 2000 gives 1 and 5000 gives 2; a time before the first start ends the loop
	 * with 0, showing the first caption.
	 */
	public int getSyncIndex(long millisecond) {
		int	high = parsedSmi.size() - 1;
		int	low = 0;
		int	mid = high/2;
		while (low <= high) {
			mid = (low+high)/2;
			// the last entry has no following sync to compare against
			if (mid + 1 >= parsedSmi.size())
				return mid;
			if( parsedSmi.get(mid).gettime() <= millisecond &&
					millisecond < parsedSmi.get(mid + 1).gettime())
			{
				return mid;
			}
			else if (millisecond >= parsedSmi.get(mid + 1).gettime())
				low = mid + 1;
			else
				high = mid - 1;
		}
		return 0;
	}

	/**
	 * Back stops playback, drops focus and closes the screen; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			videoView.stopPlayback();
			videoView.clearFocus();
			finish();
		}

		return false;
	}
}
