/*
 * Converts between seconds and UPnP "H:MM:SS" times and pulls the bracketed device name out of a
 * friendly name; every method is static and keeps no state.
 */
package kr.co.torvotro.webhard.dlna.utill;

import java.util.Locale;

/**
 * Time and name helpers for UPnP values.
 */
public class Utils {

    /**
     * The device-name part of a friendly name: the text inside the last "(...)", e.g. "Pixel 7"
     * for "TorvoTro (Pixel 7)". A name without brackets is returned trimmed; null gives "".
     */
    public static String getDevName(String friendlyName) {
        if (friendlyName == null) return "";
        int open = friendlyName.lastIndexOf('(');
        int close = friendlyName.lastIndexOf(')');
        // Both brackets are taken from the end, so "A (B) (C)" gives "C". A ")" that comes before
        // the last "(" returns the whole name trimmed.
        if (open >= 0 && close > open) {
            return friendlyName.substring(open + 1, close).trim();
        }
        return friendlyName.trim();
    }

    /**
     * Seconds as a zero-padded UPnP time "HH:MM:SS", e.g. 65 -> "00:01:05". Negative values give
     * "00:00:00".
     */
    public static String secToTime(int sec) {
        if (sec < 0) sec = 0;
        // Hours do not wrap: 90061 gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /**
     * Whole seconds of a UPnP time "H+:MM:SS[.F]", e.g. "0:01:05.000" -> 65 and "1:2:3" -> 3723.
     * Null, "", "NOT_IMPLEMENTED" and anything unreadable give 0.
     */
    public static int getRealTime(String time) {
        if (time == null) return 0;
        // split drops trailing empty parts, so "1:2:" has only two parts and gives 0.
        String[] parts = time.trim().split(":");
        if (parts.length != 3) return 0;
        try {
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int dot = parts[2].indexOf('.');
            // The fraction is cut off, not rounded: "0:00:05.900" gives 5.
            int s = Integer.parseInt(dot < 0 ? parts[2] : parts[2].substring(0, dot));
            if (h < 0 || m < 0 || s < 0) return 0;
            return h * 3600 + m * 60 + s;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
