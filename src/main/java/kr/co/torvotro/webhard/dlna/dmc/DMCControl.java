/*
 * Drives a UPnP renderer through Cling action callbacks, which the control point runs off the main
 * thread. Each answer either calls the next step directly or posts a code to mDmcHandler on the
 * main looper, which chains stop, set URI and play. isStarting marks a start in progress, so only
 * failures during it reach the UI as errors. After play succeeds, isPolling and mPositionTask keep
 * a single repeating position query alive. Pause, stop, seek, volume and mute are independent
 * actions on the services looked up once in the constructor. Polling ends itself once
 * FCApplication no longer returns this instance.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import kr.co.torvotro.webhard.dlna.utill.DeviceItem;
import kr.co.torvotro.webhard.dlna.view.DlnaActvity;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.renderingcontrol.callback.GetMute;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.seamless.util.MimeType;

/**
 * Controls one renderer for one media URI. getProtocolInfos() starts playback: it checks that the
 * renderer takes the format, stops a running transport, sets the URI and plays. While playing it
 * broadcasts the position about every second. type 1, 2 or 3 is audio, image or video, as in the
 * callbacks' failure codes 16, 15 and 17.
 */
public class DMCControl {

    private static final String TAG = "DMCControl";

    public static final String ACTION_PLAY_UPDATE = "kr.co.torvotro.action.play.update";
    public static final String ACTION_VIDEO_PLAY_ERROR = "kr.co.torvotro.action.video.play.error";
    public static final String ACTION_AUDIO_PLAY_ERROR = "kr.co.torvotro.action.audio.play.error";

    /** Sent to the UI handler once the renderer plays the URI; it hides the progress bar. */
    private static final int MSG_PLAY_STARTED = 12;

    /**
     * These codes must differ from the failure codes 15 to 17, because handleMessage treats every
     * other code as a failure in its default branch.
     */
    private static final int MSG_STOP_DONE = 2;
    private static final int MSG_SET_URI_DONE = 3;
    private static final int MSG_STOP_FOR_REPLAY_DONE = 14;

    /**
     * Delay in milliseconds from the answer of one position round to the start of the next, so a
     * slow renderer stretches the period.
     */
    private static final long POSITION_INTERVAL = 1000;
    /**
     * Volume units per getVolume call; the result is then clamped to 0-100.
     */
    private static final int VOLUME_STEP = 1;

    private Context context;
    private int type;
    private DeviceItem dmrDeviceItem;
    private AndroidUpnpService upnpService;
    private String uriString;
    private String metaData;
    private Handler uiHandler;

    /**
     * Set once in the constructor. Each may be null when the device lacks the service or no device
     * was given, so the entry points check the service they need.
     */
    private Service avTransportService;
    private Service renderingControlService;
    private Service connectionManagerService;

    /**
     * volatile because it is cleared from Cling's callback threads and read on the main thread.
     */
    private volatile boolean isPolling = false;
    /** True from getProtocolInfos() until playback has started or failed. */
    private volatile boolean isStarting = false;

    /**
     * Codes of the transport callbacks: 2, 3 and 14 move playback on here; failures (15, 16, 17)
     * go on to the UI handler.
     */
    private Handler mDmcHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_DONE:
                    Log.d(TAG, "Stopped");
                    break;
                case MSG_SET_URI_DONE:
                    // The URI is set, so play follows on the main thread.
                    play();
                    break;
                case MSG_STOP_FOR_REPLAY_DONE:
                    // The running transport has stopped, so the new URI can be set.
                    setAVTransportURI();
                    break;
                default:
                    // Once the start has ended, isStarting is false, so a late failure is only
                    // logged and the UI gets no second error.
                    if (isStarting) {
                        playFailed(msg.what, "transport failure " + msg.what);
                    } else {
                        Log.e(TAG, "transport failure " + msg.what);
                    }
                    break;
            }
        }
    };

    /**
     * Always posted to mDmcHandler, so every round starts on the main thread; removeCallbacks
     * needs this single instance to cancel a waiting round.
     */
    private Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            requestPosition();
        }
    };

    public DMCControl(Activity activity, int type, DeviceItem dmrDeviceItem, AndroidUpnpService upnpService, String uriString, String metaData, Handler uiHandler) {
        // Keeping the application context rather than the activity lets broadcasts go out after
        // the activity is destroyed.
        this.context = activity.getApplicationContext();
        this.type = type;
        this.dmrDeviceItem = dmrDeviceItem;
        this.upnpService = upnpService;
        this.uriString = uriString;
        this.metaData = metaData;
        this.uiHandler = uiHandler;

        // Without a device all three services stay null, and getProtocolInfos then fails at once
        // with the type's failure code.
        if (dmrDeviceItem != null && dmrDeviceItem.getDevice() != null) {
            avTransportService = dmrDeviceItem.getDevice().findService(new UDAServiceType("AVTransport"));
            renderingControlService = dmrDeviceItem.getDevice().findService(new UDAServiceType("RenderingControl"));
            connectionManagerService = dmrDeviceItem.getDevice().findService(new UDAServiceType("ConnectionManager"));
        }
    }

    /**
     * Returns false and drops the callback when there is no UPnP service. Callers ignore the
     * result, so nothing happens and no failure callback runs.
     */
    private boolean execute(ActionCallback callback) {
        if (upnpService == null) return false;
        upnpService.getControlPoint().execute(callback);
        return true;
    }

    /**
     * Starts playback of the URI: the renderer's sink protocols must take mimeType. When the
     * renderer cannot tell (no ConnectionManager, or the query fails), playback goes ahead.
     */
    public void getProtocolInfos(final String mimeType) {
        // Set first, because the failure callbacks and mDmcHandler turn failures into UI errors
        // only while this is true.
        isStarting = true;
        if (avTransportService == null || upnpService == null) {
            playFailed(failureCode(), "no AVTransport on the renderer");
            return;
        }
        if (connectionManagerService == null) {
            checkTransportState();
            return;
        }
        // The answer arrives on a Cling thread, and checkTransportState is called from there
        // directly, not through the handler.
        execute(new GetProtocolInfo(connectionManagerService) {
            @Override
            public void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos) {
                if (isSupported(sinkProtocolInfos, mimeType)) {
                    checkTransportState();
                } else {
                    playFailed(failureCode(), "renderer does not take " + mimeType);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "GetProtocolInfo failed: " + defaultMsg);
                checkTransportState();
            }
        });
    }

    /**
     * True when one of the sink entries is http-get (or "*") for the same MIME type, or for a
     * wildcard of it ("video/*", "*").
     */
    static boolean isSupported(ProtocolInfos sink, String mimeType) {
        MimeType wanted = MimeType.valueOf(mimeType);
        if (wanted == null) return false;
        for (ProtocolInfo info : sink) {
            // Entries for other protocols are skipped.
            if (!"http-get".equals(info.getProtocol()) && !"*".equals(info.getProtocol())) continue;
            // A content format of "*" accepts any type without parsing.
            if ("*".equals(info.getContentFormat())) return true;
            MimeType offered = info.getContentFormatMimeType();
            // An entry whose MIME type is null is passed over.
            if (offered == null) continue;
            if (offered.getType().equalsIgnoreCase(wanted.getType())
                    && ("*".equals(offered.getSubtype()) || offered.getSubtype().equalsIgnoreCase(wanted.getSubtype()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A running transport is stopped first (StopCallback answers 14, then the URI is set);
     * otherwise the URI is set at once.
     */
    private void checkTransportState() {
        execute(new GetTransportInfo(avTransportService) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                TransportState state = transportInfo.getCurrentTransportState();
                // PAUSED_PLAYBACK and TRANSITIONING count as running too; any other state, STOPPED
                // included, sets the URI without a stop.
                if (state == TransportState.PLAYING || state == TransportState.PAUSED_PLAYBACK
                        || state == TransportState.TRANSITIONING) {
                    // The stop's answer comes back through mDmcHandler, which then calls
                    // setAVTransportURI on the main thread.
                    execute(new StopCallback(avTransportService, mDmcHandler, true, type));
                } else {
                    setAVTransportURI();
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "GetTransportInfo failed: " + defaultMsg);
                // When the state cannot be read, the renderer is treated as idle and the URI is
                // set anyway.
                setAVTransportURI();
            }
        });
    }

    /**
     * SetAVTransportURIActionCallback answers 3, and play() follows.
     */
    private void setAVTransportURI() {
        execute(new SetAVTransportURIActionCallback(avTransportService, uriString, metaData, mDmcHandler, type));
    }

    /**
     * Also resumes after pause(): with isStarting false, success only restarts position updates
     * and failure is only logged.
     */
    public void play() {
        if (avTransportService == null) return;
        execute(new Play(avTransportService) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                Log.d(TAG, "play success");
                if (isStarting) {
                    isStarting = false;
                    // The play/pause button toggles on this flag: the next tap pauses.
                    DlnaActvity.isplay = true;
                    if (uiHandler != null) uiHandler.sendEmptyMessage(MSG_PLAY_STARTED);
                }
                // Posted so that startPositionUpdates runs on the main thread, where every round
                // of mPositionTask also runs.
                mDmcHandler.post(new Runnable() {
                    public void run() {
                        startPositionUpdates();
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "play failed: " + defaultMsg);
                if (isStarting) {
                    playFailed(failureCode(), defaultMsg);
                }
            }
        });
    }

    public void pause() {
        if (avTransportService == null) return;
        // Polling stops before Pause is sent, so no round queries the paused renderer; play()
        // starts it again.
        stopPositionUpdates();
        execute(new PauseCallback(avTransportService));
    }

    /**
     * Stops the renderer and the position updates. Works with the activity gone.
     */
    public void stop() {
        // Polling stops even when there is no AVTransport, so stop always ends the position
        // broadcasts.
        stopPositionUpdates();
        if (avTransportService == null) return;
        execute(new StopCallback(avTransportService, mDmcHandler, false, type));
    }

    /**
     * @param relTime target as "HH:MM:SS"
     */
    public void seekBarPosition(String relTime) {
        if (avTransportService == null) return;
        // The outcome is only logged, so callers learn nothing of a failed seek.
        execute(new Seek(avTransportService, relTime) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                Log.d(TAG, "seek success");
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "seek failed: " + defaultMsg);
            }
        });
    }

    /**
     * Steps the renderer's volume: up when direction is 1, down otherwise, kept within 0-100.
     */
    public void getVolume(final int direction) {
        if (renderingControlService == null) return;
        execute(new GetVolume(renderingControlService) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                // For example, currentVolume 100 with direction 1 gives 101, which is clamped to
                // 100; that equals the current value, so no SetVolume is sent.
                int volume = direction == 1 ? currentVolume + VOLUME_STEP : currentVolume - VOLUME_STEP;
                volume = Math.max(0, Math.min(100, volume));
                if (volume != currentVolume) {
                    execute(new SetVolumeCallback(renderingControlService, volume));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "get volume failed: " + defaultMsg);
            }
        });
    }

    /**
     * Toggles the renderer's mute.
     */
    public void getMute() {
        if (renderingControlService == null) return;
        execute(new GetMute(renderingControlService) {
            @Override
            public void received(ActionInvocation invocation, final boolean currentMute) {
                // The new value is the inverse of what the renderer reported, so the toggle
                // follows the renderer's state rather than a local flag.
                execute(new SetMute(renderingControlService, !currentMute) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        Log.d(TAG, "mute " + !currentMute);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.e(TAG, "set mute failed: " + defaultMsg);
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "get mute failed: " + defaultMsg);
            }
        });
    }

    private void startPositionUpdates() {
        // A second call while polling does nothing, so repeated play successes, from a resume or a
        // replay, never run two loops.
        if (isPolling) return;
        isPolling = true;
        mDmcHandler.post(mPositionTask);
    }

    private void stopPositionUpdates() {
        isPolling = false;
        // Removes only a round that is waiting. A query already sent still answers, and
        // scheduleNextPosition then sees isPolling false and stops.
        mDmcHandler.removeCallbacks(mPositionTask);
    }

    /**
     * One round of position updates, on the main thread. It ends when this controller has been
     * replaced or stopped, or when the renderer no longer plays.
     */
    private void requestPosition() {
        // A replaced controller whose rounds are still queued ends its loop here.
        if (!isPolling || FCApplication.getDmcControl() != this) {
            isPolling = false;
            return;
        }
        execute(new GetTransportInfo(avTransportService) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                TransportState state = transportInfo.getCurrentTransportState();
                // PAUSED_PLAYBACK also ends polling; play() starts it again after a resume.
                if (state == TransportState.PLAYING || state == TransportState.TRANSITIONING) {
                    execute(new GetPositionInfo(avTransportService) {
                        @Override
                        public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                            Intent intent = new Intent(ACTION_PLAY_UPDATE);
                            // setPackage keeps the broadcast within this app.
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("TrackDuration", positionInfo.getTrackDuration());
                            intent.putExtra("RelTime", positionInfo.getRelTime());
                            context.sendBroadcast(intent);
                            scheduleNextPosition();
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            Log.e(TAG, "GetPositionInfo failed: " + defaultMsg);
                            // A failed query does not end polling; the next round is tried after
                            // the interval.
                            scheduleNextPosition();
                        }
                    });
                } else {
                    Log.d(TAG, "Renderer " + state + ", position updates end");
                    // No next round is scheduled; only startPositionUpdates, after a later play
                    // success, restarts the loop.
                    isPolling = false;
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "GetTransportInfo failed: " + defaultMsg);
                scheduleNextPosition();
            }
        });
    }

    /**
     * At most one round waits at a time, however many answers arrive.
     */
    private void scheduleNextPosition() {
        // After stopPositionUpdates, an answer still in flight ends the loop here.
        if (!isPolling) return;
        mDmcHandler.removeCallbacks(mPositionTask);
        mDmcHandler.postDelayed(mPositionTask, POSITION_INTERVAL);
    }

    private int failureCode() {
        // Type 1 maps to 16, type 2 to 15, and any other type, unknown ones included, to 17.
        return type == 1 ? 16 : type == 2 ? 15 : 17;
    }

    /**
     * Tells the UI: the play error broadcast and the handler code (15, 16 or 17).
     */
    private void playFailed(int code, String reason) {
        // Cleared first, so later failures of this start, which check isStarting, are only logged.
        isStarting = false;
        Log.e(TAG, "Play failed on " + dmrDeviceItem + ": " + reason);
        // Type 1 gets the audio error; every other type, images included, gets the video error.
        Intent intent = new Intent(type == 1 ? ACTION_AUDIO_PLAY_ERROR : ACTION_VIDEO_PLAY_ERROR);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(code);
        }
    }
}
