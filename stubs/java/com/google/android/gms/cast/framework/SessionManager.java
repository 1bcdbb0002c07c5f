// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
// There is no session until startSession is called, as a cast device would start one when the
// user picks it; the listeners then hear onSessionStarting and onSessionStarted on the main thread.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<Session>> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CastSession mCurrentSession;
    private int mSessionCount = 0;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add((SessionManagerListener<Session>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener) {
        mListeners.remove(listener);
    }

    /**
     * The class argument is ignored and the listener is removed whatever type it was added for;
     * the real method removes only the registration made for that session class.
     */
    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    /** What a cast device does when it is picked: a new session starts and is announced. */
    public void startSession(final String deviceName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CastSession session = new CastSession("session-" + (++mSessionCount), deviceName);
                for (SessionManagerListener<Session> l : mListeners) l.onSessionStarting(session);
                mCurrentSession = session;
                for (SessionManagerListener<Session> l : mListeners) l.onSessionStarted(session, session.getSessionId());
            }
        });
    }

    /** The device leaves: the current session ends and is announced. */
    public void endCurrentSession(boolean stopCasting) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CastSession session = mCurrentSession;
                if (session == null) return;
                for (SessionManagerListener<Session> l : mListeners) l.onSessionEnding(session);
                mCurrentSession = null;
                for (SessionManagerListener<Session> l : new ArrayList<>(mListeners)) l.onSessionEnded(session, 0);
            }
        });
    }
}
