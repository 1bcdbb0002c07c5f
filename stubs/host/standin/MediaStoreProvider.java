// Stands in for the system's media store (authority "media") and its media scanner, which Robolectric
// lacks: video rows (content://media/external/video/media) in SQLite, the columns the app reads.
// scanRequested() does what the scanner does with the paths the app asked it to scan: a path whose
// file is gone loses its row.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the media store for this run. */
    public static MediaStoreProvider install() {
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
    }

    /** A video row for a real file, as the scanner makes it when the file is saved. */
    public Uri addVideo(File file, String mimeType, long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        v.put(MediaStore.Video.Media.SIZE, file.length());
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The scanner's pass over the paths it was asked to scan. */
    public void scanRequested() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (!new File(path).exists()) delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[] {path});
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, resolution TEXT, description TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is ignored: a query for one row, such as .../video/media/5, reads the whole
        // video table, filtered only by selection. The system's media provider limits an id URI to
        // that row.
        return db.query("video", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the system's media provider, which answers with a MIME
        // type.
        return null;
    }
}
