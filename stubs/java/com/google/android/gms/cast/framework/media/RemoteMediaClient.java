// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
// It keeps what load was given, as the receiver would play it, and after each load tells its
// listeners onStatusUpdated on the main thread (so a listener added right after load hears it).
// The receiver's clock runs from the load's position while it plays; pause, play and seek act on
// it and tell the listeners too. The duration is the one the media info gives; when it gives none,
// the receiver reads it from the loaded stream's head (with the libvlc stand-in's reader) and tells
// the listeners again.
package com.google.android.gms.cast.framework.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile MediaInfo mMediaInfo;
    private boolean mAutoplay;
    private long mPlayPosition;
    private long[] mActiveTrackIds;
    private boolean mPlaying;
    private long mClockBase;
    private JSONObject mCustomData;
    private volatile long mFoundDuration;

    public RemoteMediaClient() {
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        load(mediaInfo, autoplay, playPosition, null, null);
    }

    /**
     * This returns nothing; the real load returns a PendingResult that reports the receiver's
     * answer.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition, long[] activeTrackIds,
                     JSONObject customData) {
        mMediaInfo = mediaInfo;
        mAutoplay = autoplay;
        mPlayPosition = playPosition;
        mActiveTrackIds = activeTrackIds;
        mCustomData = customData;
        mPlaying = autoplay;
        mClockBase = SystemClock.uptimeMillis();
        mFoundDuration = 0;
        statusUpdated();
        if (mediaInfo.getStreamDuration() <= 0) findDuration(mediaInfo);
    }

    private void findDuration(final MediaInfo mediaInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long duration = MediaPlayer.readLength(MediaPlayer.readHead(null, Uri.parse(mediaInfo.getContentId())));
                    if (mMediaInfo != mediaInfo || duration <= 0) return;
                    mFoundDuration = duration;
                    statusUpdated();
                } catch (IOException | RuntimeException e) {
                    // a stream the receiver cannot open keeps no duration
                }
            }
        }).start();
    }

    private void statusUpdated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) l.onStatusUpdated();
            }
        });
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void togglePlayback() {
        mPlayPosition = getApproximateStreamPosition();
        mClockBase = SystemClock.uptimeMillis();
        mPlaying = !mPlaying;
        statusUpdated();
    }

    /**
     * This returns nothing, where the real seek returns a PendingResult; here the position is also
     * cut to 0 and to the known duration before the clock restarts.
     */
    public void seek(long position) {
        mPlayPosition = Math.max(0, withinDuration(position));
        mClockBase = SystemClock.uptimeMillis();
        statusUpdated();
    }

    public long getApproximateStreamPosition() {
        if (!mPlaying) return mPlayPosition;
        return withinDuration(mPlayPosition + SystemClock.uptimeMillis() - mClockBase);
    }

    /** A position cut to the duration, when the duration is known. */
    private long withinDuration(long position) {
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getStreamDuration() {
        if (mMediaInfo == null) return 0;
        return mMediaInfo.getStreamDuration() > 0 ? mMediaInfo.getStreamDuration() : mFoundDuration;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isAutoplay() {
        return mAutoplay;
    }

    public long getPlayPosition() {
        return mPlayPosition;
    }

    public long[] getActiveTrackIds() {
        return mActiveTrackIds;
    }

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Only onStatusUpdated is ever called in this stub; the real client also calls the others,
     * such as onSendingRemoteMediaRequest before each request it sends.
     */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
