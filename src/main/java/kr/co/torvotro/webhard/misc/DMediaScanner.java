/*
 * Wraps MediaScannerConnection.scanFile for single paths; it holds only the application context.
 */
package kr.co.torvotro.webhard.misc;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store that a file was added, changed or deleted, so galleries and players see
 * the change.
 */
public class DMediaScanner {

    private final Context mContext;

    public DMediaScanner(Context context) {
        // The application context keeps the scanner from holding on to the Service or Activity
        // that created it.
        mContext = context.getApplicationContext();
    }

    /**
     * A path that no longer exists drops the file's entry from the media store.
     */
    public void startScan(String path) {
        // Asynchronous with no callback, so the call returns before the media store is updated.
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
    }
}
