// Stand-in for Cling's RemoteService (Cling is not served by Maven Central). No UPnP stack commands other
// machines here: the stand-in answers as a media renderer on the LAN would. AVTransport keeps transport
// state, URI, metadata and play position; RenderingControl keeps volume and mute; ConnectionManager reports
// the formats the renderer takes. Any other service or action answers UPnP error 401 (invalid action).
package org.fourthline.cling.model.meta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;

/**
 * Answers each action from fields held in this object, under one lock, with no network exchange,
 * unlike a Cling RemoteService, whose actions go to the device itself. Any unknown service or
 * action gives error 401.
 */
public class RemoteService extends Service {

    /** Formats a renderer of this kind takes (ConnectionManager's Sink). */
    public static final String RENDERER_SINK = "http-get:*:video/mp4:*,http-get:*:video/x-matroska:*,"
            + "http-get:*:video/avi:*,http-get:*:video/x-msvideo:*,http-get:*:video/mpeg:*,"
            + "http-get:*:audio/mpeg:*,http-get:*:image/jpeg:*,http-get:*:text/srt:*";

    private static final Pattern DURATION = Pattern.compile("duration=\"([^\"]+)\"");

    private String transportState = "NO_MEDIA_PRESENT";
    private String uri = "";
    private String metaData = "";
    private long durationMs = -1;
    private long positionMs = 0;
    private long playingSince = 0;
    private int volume = 20;
    private boolean mute = false;

    public RemoteService(ServiceType serviceType) {
        super(serviceType);
    }

    @Override
    public synchronized void execute(ActionInvocation inv) throws ActionException {
        String service = getServiceType().getType();
        String action = inv.getAction().getName();
        // The play position is not timed; it is worked out from the wall clock when the next
        // action arrives, so a track that has run past its duration first reads as STOPPED at 0
        // then.
        updatePosition();
        if ("AVTransport".equals(service)) {
            if ("SetAVTransportURI".equals(action)) {
                uri = String.valueOf(inv.getInput("CurrentURI"));
                metaData = inv.getInput("CurrentURIMetaData") == null ? "" : String.valueOf(inv.getInput("CurrentURIMetaData"));
                Matcher m = DURATION.matcher(metaData);
                // Duration comes from the first duration="..." in the metadata, for example
                // "0:01:30" gives 90000 ms. Without one it stays -1, so Seek takes any target of 0
                // or more, and playback never stops by itself.
                durationMs = m.find() ? parseTime(m.group(1)) : -1;
                positionMs = 0;
                transportState = "STOPPED";
                return;
            } else if ("Play".equals(action)) {
                if ("NO_MEDIA_PRESENT".equals(transportState)) throw new ActionException(701, "Transition not available");
                if (!"PLAYING".equals(transportState)) {
                    transportState = "PLAYING";
                    playingSince = System.currentTimeMillis();
                }
                return;
            } else if ("Pause".equals(action)) {
                if (!"PLAYING".equals(transportState)) throw new ActionException(701, "Transition not available");
                transportState = "PAUSED_PLAYBACK";
                return;
            } else if ("Stop".equals(action)) {
                if (!"NO_MEDIA_PRESENT".equals(transportState)) {
                    transportState = "STOPPED";
                    positionMs = 0;
                }
                return;
            } else if ("Seek".equals(action)) {
                if ("NO_MEDIA_PRESENT".equals(transportState)) throw new ActionException(701, "Transition not available");
                long target = parseTime(String.valueOf(inv.getInput("Target")));
                if (target < 0 || (durationMs >= 0 && target > durationMs)) throw new ActionException(711, "Illegal seek target");
                positionMs = target;
                playingSince = System.currentTimeMillis();
                return;
            } else if ("GetPositionInfo".equals(action)) {
                inv.setOutput("Track", "NO_MEDIA_PRESENT".equals(transportState) ? 0L : 1L);
                inv.setOutput("TrackDuration", durationMs >= 0 ? formatTime(durationMs) : "NOT_IMPLEMENTED");
                inv.setOutput("TrackMetaData", metaData);
                inv.setOutput("TrackURI", uri);
                inv.setOutput("RelTime", formatTime(positionMs));
                inv.setOutput("AbsTime", "NOT_IMPLEMENTED");
                return;
            } else if ("GetTransportInfo".equals(action)) {
                inv.setOutput("CurrentTransportState", transportState);
                inv.setOutput("CurrentTransportStatus", "OK");
                inv.setOutput("CurrentSpeed", "1");
                return;
            }
        } else if ("RenderingControl".equals(service)) {
            if ("GetVolume".equals(action)) {
                inv.setOutput("CurrentVolume", volume);
                return;
            } else if ("SetVolume".equals(action)) {
                long v = ((Number) inv.getInput("DesiredVolume")).longValue();
                if (v < 0 || v > 100) throw new ActionException(402, "Invalid args");
                volume = (int) v;
                return;
            } else if ("GetMute".equals(action)) {
                inv.setOutput("CurrentMute", mute);
                return;
            } else if ("SetMute".equals(action)) {
                mute = (Boolean) inv.getInput("DesiredMute");
                return;
            }
        } else if ("ConnectionManager".equals(service)) {
            if ("GetProtocolInfo".equals(action)) {
                inv.setOutput("Source", "");
                inv.setOutput("Sink", RENDERER_SINK);
                return;
            }
        }
        throw new ActionException(401, "Invalid Action");
    }

    /** Moves the play position on by the time spent playing; at the end of the media the transport stops. */
    private void updatePosition() {
        if (!"PLAYING".equals(transportState)) return;
        long now = System.currentTimeMillis();
        positionMs += now - playingSince;
        playingSince = now;
        if (durationMs >= 0 && positionMs >= durationMs) {
            positionMs = 0;
            transportState = "STOPPED";
        }
    }

    /** "H:MM:SS[.fff]" to milliseconds; -1 when unreadable. */
    private static long parseTime(String s) {
        try {
            String[] p = s.trim().split(":");
            if (p.length != 3) return -1;
            return (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60) * 1000
                    + Math.round(Double.parseDouble(p[2]) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
