/*
 * Moves every file under a source folder into the same relative path under a destination folder,
 * on one worker thread, while the service stays in the foreground. StartIntegrationService passes
 * both paths as extras, and onStartCommand starts the worker. The worker lists all files, moves
 * them one by one while updating the notification, prunes emptied folders and then stops the
 * service. onDestroy and the worker share mCanceled and the service's monitor, so cancelling and
 * progress updates never interleave.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.torvotro.webhard.filecitystreaming4.view.NotificationIntegrationStorageControl;
import kr.co.torvotro.webhard.misc.DMediaScanner;

/**
 * Moves the files of the old app's folder into the save folder, in the foreground with a progress
 * notification (888). A file whose name is already taken in the save folder stays where it is.
 * Emptied folders are removed, so the old folder disappears once everything has moved.
 */
public class IntegrationStorageService extends Service {
    private static final String TAG = "IntegrationStorage";
    private static final String EXTRA_SRC = "src_dir";
    private static final String EXTRA_DST = "dst_dir";
    /**
     * Used both for startForeground and for the cancel in onDestroy, so the same notification is
     * shown and removed.
     */
    private static final int NOTIFICATION_ID = 888;

    /**
     * Non-null once a move has started in this service instance; further start commands never
     * create a second worker.
     */
    private Thread mMoveThread = null;
    /**
     * Written on the main thread in onDestroy and read by the worker between files, hence
     * volatile.
     */
    private volatile boolean mCanceled = false;

    public static void StartIntegrationService(Context context, String srcDir, String dstDir) {
        Intent intent = new Intent(context, IntegrationStorageService.class);
        intent.putExtra(EXTRA_SRC, srcDir);
        intent.putExtra(EXTRA_DST, dstDir);
        // A service started this way must call startForeground soon after starting, which
        // onStartCommand does before any other check.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Files already moved stay moved; the one being copied is finished first.
     */
    public static void StopIntegrationService(Context context) {
        context.stopService(new Intent(context, IntegrationStorageService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final NotificationIntegrationStorageControl control = new NotificationIntegrationStorageControl(this);
        // Runs on every start, including the early returns below, so the foreground requirement of
        // startForegroundService is always met before stopSelf.
        startForeground(NOTIFICATION_ID, control.getNoti());

        // A repeated start while a move exists only re-posts the notification; its extras are
        // ignored.
        if (mMoveThread != null) {
            return START_NOT_STICKY;
        }
        if (intent == null || intent.getStringExtra(EXTRA_SRC) == null || intent.getStringExtra(EXTRA_DST) == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final File srcDir = new File(intent.getStringExtra(EXTRA_SRC));
        final File dstDir = new File(intent.getStringExtra(EXTRA_DST));
        // stopSelf after moveAll ends the service when the work finishes, and onDestroy then
        // removes the notification.
        mMoveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                moveAll(control, srcDir, dstDir);
                stopSelf();
            }
        }, "IntegrationStorage");
        mMoveThread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Under the lock, so that no progress update is posted after the notification is cancelled.
        synchronized (this) {
            mCanceled = true;
        }
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * The full list is built first, so the maximum is known: with 3 files the bar is set to 3 and
     * then updated to 1, 2 and 3.
     */
    private void moveAll(NotificationIntegrationStorageControl control, File srcDir, File dstDir) {
        ArrayList<File> files = new ArrayList<File>();
        listFiles(srcDir, files);
        synchronized (this) {
            if (!mCanceled) {
                control.setMaxProgress(files.size());
            }
        }
        dstDir.mkdirs();
        DMediaScanner scanner = new DMediaScanner(this);
        int done = 0;
        for (File src : files) {
            // Checked only between files, so a file being copied is finished; after the break,
            // removeEmptyDirs still runs.
            if (mCanceled) {
                break;
            }
            // Strips the source folder and its separator: "/a/old/x/y.jpg" under "/a/old" gives
            // "x/y.jpg".
            String relative = src.getAbsolutePath().substring(srcDir.getAbsolutePath().length() + 1);
            File dst = new File(dstDir, relative);
            if (!dst.exists() && moveFile(src, dst)) {
                // Both paths are scanned, so the media store drops the old entry and adds the new
                // one.
                scanner.startScan(src.getAbsolutePath());
                scanner.startScan(dst.getAbsolutePath());
            }
            // Skipped and failed files count too, so progress always reaches the maximum set
            // earlier.
            done++;
            synchronized (this) {
                if (!mCanceled) {
                    control.updateProgress(done);
                }
            }
        }
        removeEmptyDirs(srcDir);
    }

    private static void listFiles(File dir, ArrayList<File> out) {
        // Null for an unreadable path or a non-folder, which adds nothing; only files, not
        // folders, go into out.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /**
     * Renames when both folders are on one volume, otherwise copies and deletes the source. A
     * failed copy leaves the source and removes the partial copy.
     */
    private static boolean moveFile(File src, File dst) {
        // Nested relative paths need their parent folders before either rename or copy can
        // succeed.
        dst.getParentFile().mkdirs();
        // renameTo fails across volumes, which falls through to the copy.
        if (src.renameTo(dst)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "move failed: " + src + " " + e);
            dst.delete();
            return false;
        }
        return src.delete();
    }

    /**
     * Depth first, so subfolders are deleted before their parent; srcDir itself is included.
     */
    private static void removeEmptyDirs(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    removeEmptyDirs(child);
                }
            }
        }
        dir.delete(); // only succeeds once the folder is empty
    }
}
