package kr.co.torvotro.webhard.vlcvideo;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import tv.torvotro.webhard.filecitystreaming5.R;

/**
 * Expanded controls of a Cast session: shows the title and file name of the media on the cast
 * device, with the route button in its menu, and plays, pauses and seeks it on the receiver. The
 * times follow the receiver each second. It closes when the session ends.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    private SessionManager mSessionManager;
    private RemoteMediaClient mRemoteMediaClient;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private ImageButton mPlayButton;
    private SeekBar mSeekBar;
    private TextView mPositionView;
    private TextView mDurationView;
    private boolean mTracking = false;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controls);
        setSupportActionBar((Toolbar) findViewById(R.id.expanded_controls_toolbar));
        mTitleView = findViewById(R.id.expanded_controls_title);
        mSubtitleView = findViewById(R.id.expanded_controls_subtitle);
        mPlayButton = findViewById(R.id.expanded_controls_play);
        mSeekBar = findViewById(R.id.expanded_controls_seekbar);
        mPositionView = findViewById(R.id.expanded_controls_position);
        mDurationView = findViewById(R.id.expanded_controls_duration);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoteMediaClient.togglePlayback();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.addSessionManagerListener(mSessionListener);
        CastSession session = mSessionManager.getCurrentCastSession();
        if (session == null) {
            finish();
            return;
        }
        mRemoteMediaClient = session.getRemoteMediaClient();
        mRemoteMediaClient.addListener(mMediaListener);
        showMedia();
        mHandler.post(mProgressUpdate);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mProgressUpdate);
        mSessionManager.removeSessionManagerListener(mSessionListener, CastSession.class);
        if (mRemoteMediaClient != null) mRemoteMediaClient.removeListener(mMediaListener);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    private void showMedia() {
        MediaInfo info = mRemoteMediaClient.getMediaInfo();
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        mTitleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE));
        mSubtitleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_SUBTITLE));
        mPlayButton.setImageResource(mRemoteMediaClient.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        showProgress();
    }

    private void showProgress() {
        long duration = mRemoteMediaClient.getStreamDuration();
        long position = mRemoteMediaClient.getApproximateStreamPosition();
        mSeekBar.setMax((int) duration);
        if (!mTracking) mSeekBar.setProgress((int) position);
        mPositionView.setText(DateUtils.formatElapsedTime(position / 1000));
        mDurationView.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    private final Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            showProgress();
            mHandler.postDelayed(this, 1000);
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) mPositionView.setText(DateUtils.formatElapsedTime(progress / 1000));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mTracking = false;
            mRemoteMediaClient.seek(seekBar.getProgress());
        }
    };

    private final RemoteMediaClient.Listener mMediaListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            showMedia();
        }

        @Override
        public void onMetadataUpdated() {
            showMedia();
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    };

    private final SessionManagerListener<CastSession> mSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            finish();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };
}
