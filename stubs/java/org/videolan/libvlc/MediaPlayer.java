// Stand-in for libvlc's org.videolan.libvlc.MediaPlayer. The native renderer is not rebuilt: play()
// opens the media's URI and reads its head (a stream that does not answer gives EncounteredError
// and no Playing), then posts Opening and Playing; a clock then runs at the set rate, posting
// PositionChanged, and EndReached once it reaches the length. The length is read from the head when
// it is an MP4 ('mvhd' box) or an HLS playlist (#EXTINF sum); otherwise it stays 0 (unknown) and
// the clock runs without end. An MP4's video size is read from its video track's header ('tkhd')
// and reported, once opened, by getCurrentVideoTrack and to the vout's layout listener.
// Events are delivered on the main thread.
// Written from the callers in this project.
package org.videolan.libvlc;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    private static final int HEAD_BYTES = 256 * 1024;
    private static final long TICK_MS = 250;

    private final LibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private final List<String> mSubtitleSlaves = new ArrayList<>();
    private EventListener mListener;
    private Media mMedia;

    private boolean mOpened = false;
    private boolean mOpening = false;
    private boolean mPlaying = false;
    private boolean mReleased = false;
    private int mOpenGeneration = 0;
    private long mLength = 0;
    private int[] mVideoSize = null;
    private long mTime = 0;
    private long mClockBase = 0;
    private float mRate = 1f;
    private float mScale = 0f;
    private String mAspectRatio = null;

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        stop();
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    /** type 0 is a subtitle; the path is kept for the renderer that is not there. */
    public boolean addSlave(int type, String uri, boolean select) {
        if (type != 0 || uri == null) return false;
        mSubtitleSlaves.add(uri);
        return true;
    }

    public List<String> getSubtitleSlaves() {
        return mSubtitleSlaves;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void play() {
        if (mReleased || mMedia == null || mPlaying || mOpening) return;
        if (mOpened) {
            startClock();
            return;
        }
        mOpening = true;
        final int generation = ++mOpenGeneration;
        final Media media = mMedia;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length;
                int[] size = null;
                try {
                    byte[] head = readHead(mLibVLC.mContext, media.mUri);
                    length = readLength(head);
                    size = readVideoSize(head);
                } catch (IOException | RuntimeException e) {
                    length = -1;
                }
                final long found = length;
                final int[] videoSize = size;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mOpenGeneration || mReleased) return;
                        mOpening = false;
                        if (found < 0) {
                            post(Event.EncounteredError);
                            return;
                        }
                        mOpened = true;
                        mLength = found;
                        mVideoSize = videoSize;
                        post(Event.Opening);
                        mVout.newVideoLayout();
                        startClock();
                    }
                });
            }
        }, "libvlc-stand-in-open").start();
    }

    public void pause() {
        if (!mPlaying) return;
        mTime = getTime();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        post(Event.Paused);
    }

    public void stop() {
        mOpenGeneration++;
        mHandler.removeCallbacks(mTick);
        boolean wasActive = mPlaying || mOpened || mOpening;
        mPlaying = false;
        mOpened = false;
        mOpening = false;
        mTime = 0;
        if (wasActive) post(Event.Stopped);
    }

    public void release() {
        stop();
        mReleased = true;
        mListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getTime() {
        if (!mPlaying) return mTime;
        long t = mTime + (long) ((SystemClock.uptimeMillis() - mClockBase) * mRate);
        return mLength > 0 ? Math.min(t, mLength) : t;
    }

    public void setTime(long time) {
        mTime = Math.max(0, mLength > 0 ? Math.min(time, mLength) : time);
        mClockBase = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return mLength;
    }

    public float getPosition() {
        return mLength > 0 ? getTime() / (float) mLength : 0f;
    }

    public void setRate(float rate) {
        if (rate <= 0) return;
        mTime = getTime();
        mClockBase = SystemClock.uptimeMillis();
        mRate = rate;
    }

    public float getRate() {
        return mRate;
    }

    public void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /** The size read from the head, or null while it is unknown. */
    public Media.VideoTrack getCurrentVideoTrack() {
        if (mVideoSize == null) return null;
        Media.VideoTrack track = new Media.VideoTrack();
        track.width = mVideoSize[0];
        track.height = mVideoSize[1];
        track.sarNum = 1;
        track.sarDen = 1;
        return track;
    }

    private void startClock() {
        mClockBase = SystemClock.uptimeMillis();
        mPlaying = true;
        post(Event.Playing);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) return;
            if (mLength > 0 && getTime() >= mLength) {
                mTime = mLength;
                mPlaying = false;
                mOpened = false;
                post(Event.EndReached);
                return;
            }
            post(Event.PositionChanged);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    private void post(int type) {
        if (mListener != null) mListener.onEvent(new Event(type));
    }

    /** The first bytes of a file, content or http stream (the Cast receiver stand-in reads it too). */
    public static byte[] readHead(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("no content: " + uri);
        } else {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < HEAD_BYTES && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Length in ms from an MP4 'mvhd' box or an HLS playlist, else 0. */
    public static long readLength(byte[] head) {
        String text = new String(head, 0, Math.min(head.length, 7), StandardCharsets.ISO_8859_1);
        if (text.startsWith("#EXTM3U")) {
            double seconds = 0;
            for (String line : new String(head, StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                }
            }
            return (long) (seconds * 1000);
        }
        for (int i = 4; i + 32 <= head.length; i++) {
            if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                int p = i + 4;
                int version = head[p] & 0xff;
                long timescale, duration;
                if (version == 1) {
                    timescale = be(head, p + 20, 4);
                    duration = be(head, p + 24, 8);
                } else {
                    timescale = be(head, p + 12, 4);
                    duration = be(head, p + 16, 4);
                }
                return timescale > 0 ? duration * 1000 / timescale : 0;
            }
        }
        return 0;
    }

    /** Width and height of the first 'tkhd' box with a size (a video track's), else null. */
    static int[] readVideoSize(byte[] head) {
        for (int i = 4; i + 8 <= head.length; i++) {
            if (head[i] == 't' && head[i + 1] == 'k' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                int p = i + 4;
                int at = (head[p] & 0xff) == 1 ? p + 88 : p + 76;
                int width = (int) (be(head, at, 4) >> 16);
                int height = (int) (be(head, at + 4, 4) >> 16);
                if (width > 0 && height > 0) return new int[] {width, height};
            }
        }
        return null;
    }

    private static long be(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len && off + i < b.length; i++) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int PositionChanged = 0x10c;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    private class VLCVout implements IVLCVout {
        private SurfaceView mVideoView;
        private OnNewVideoLayoutListener mLayoutListener;
        private int mWidth;
        private int mHeight;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            mLayoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void setWindowSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /** Tells the layout listener the video's size, as the renderer does once it knows it and its view is laid out. */
        void newVideoLayout() {
            if (mLayoutListener == null || mVideoSize == null) return;
            if (mVideoView != null && !mVideoView.isLaidOut()) {
                mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        newVideoLayout();
                    }
                });
                return;
            }
            int w = mVideoSize[0], h = mVideoSize[1];
            mLayoutListener.onNewVideoLayout(this, w, h, w, h, 1, 1);
        }
    }
}
