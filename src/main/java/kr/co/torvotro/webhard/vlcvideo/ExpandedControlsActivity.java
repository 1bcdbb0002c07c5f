package kr.co.torvotro.webhard.vlcvideo;

import android.os.Bundle;
import android.view.Menu;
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
 * device, with the route button in its menu. It closes when the session ends.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    private SessionManager mSessionManager;
    private RemoteMediaClient mRemoteMediaClient;
    private TextView mTitleView;
    private TextView mSubtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controls);
        setSupportActionBar((Toolbar) findViewById(R.id.expanded_controls_toolbar));
        mTitleView = findViewById(R.id.expanded_controls_title);
        mSubtitleView = findViewById(R.id.expanded_controls_subtitle);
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
    }

    @Override
    protected void onPause() {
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
    }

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
