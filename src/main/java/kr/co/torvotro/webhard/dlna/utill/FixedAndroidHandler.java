/*
 * Maps each java.util.logging record to one Android log line. The logger name becomes the tag, the
 * level becomes a priority, and a thrown exception is appended as a stack trace.
 */
package kr.co.torvotro.webhard.dlna.utill;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Sends java.util.logging records to the Android log, tagged with the logger name.
 */
public class FixedAndroidHandler extends Handler {

    @Override
    public void publish(LogRecord record) {
        if (record == null) return;
        String tag = record.getLoggerName() == null ? "UPnP" : record.getLoggerName();
        // Keeps the last 23 characters, the Android tag limit, so a dotted logger name keeps its
        // class part.
        if (tag.length() > 23) tag = tag.substring(tag.length() - 23);
        int level = record.getLevel().intValue();
        // SEVERE maps to ERROR, WARNING to WARN and INFO to INFO; CONFIG and every finer level map
        // to DEBUG.
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        String message = record.getMessage();
        if (record.getThrown() != null) message = message + "\n" + Log.getStackTraceString(record.getThrown());
        // String.valueOf turns a null message into the text "null", so println always gets a
        // string.
        Log.println(priority, tag, String.valueOf(message));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
