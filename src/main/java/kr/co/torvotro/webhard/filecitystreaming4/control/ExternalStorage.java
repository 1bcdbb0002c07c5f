/*
 * Scans the app-specific external files directories and returns the first one that sits on
 * removable, mounted storage, or an empty string when none does.
 */
package kr.co.torvotro.webhard.filecitystreaming4.control;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the removable SD card.
 */
public class ExternalStorage {

    /**
     * Returns this app's folder on the removable SD card, the one place there an app may write
     * (e.g. /storage/1234-ABCD/Android/data/&lt;package&gt;/files), or "" when no removable card
     * is mounted.
     */
    public static String getExternalSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            // getExternalFilesDirs leaves a null slot for a storage volume that is not currently
            // available.
            if (dir == null)
                continue;
            if (Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
                return dir.getAbsolutePath();
        }
        return "";
    }
}
