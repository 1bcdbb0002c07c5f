/*
 * Keeps per-user video resume positions and per-title comic page positions in a local SQLite
 * database. GetVideoPlayerPoint and GetComicPlayerPoint create a row on first use. The Update
 * methods only change rows that already exist, so a read must come before the first update for any
 * key. Each method opens the helper's database, runs its statements and closes it again. Updates
 * refresh regdate, which drives the recent-video lookup and the 180-day cleanups.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class TorvoTroLocalDB extends SQLiteOpenHelper {
	private static final String TAG = "TorvoTroLocalDB";
	private static final String DATABASE_NAME = "TORVOTRO_DB";
	private static final String TABLE_VIDEO_PLAYER_INFO = "video_player_info";
	private static final String TABLE_COMIC_PLAYER_INFO = "comic_player_info";
	
	
	/**
	 * Any change to this number makes onUpgrade drop and rebuild both tables, losing every stored
	 * position.
	 */
	private static final int DATABASE_VERSION = 13;
	
	public TorvoTroLocalDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
    @Override
    public void onCreate(SQLiteDatabase db) {
		// In practice the video table is looked up by user plus fileno, but nothing makes that
		// pair unique, so the lookups take the first match with LIMIT 1.
		String aQuery = "";
		aQuery += "CREATE TABLE %s (\n";
		aQuery += "  idx      INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n";
		aQuery += "  user     TEXT                              NOT NULL,\n";		//회원아이디
		aQuery += "  bbsno    TEXT                              NOT NULL,\n";		//동영상번호
		aQuery += "  fileno   TEXT                              NOT NULL,\n";		//파일번호
		aQuery += "  title    TEXT                              NOT NULL,\n";		//대표제목
		aQuery += "  filename TEXT                              NOT NULL,\n";		//재생파일제목
		// regdate holds local-time text of the form YYYY-MM-DD HH:MM:SS, so the later string
		// comparisons against datetime(...) order rows by time.
		aQuery += "  regdate  DATETIME DEFAULT (datetime('now', 'localtime')),\n";	//컨텐츠 재생일
		aQuery += "  point    BIGINT   DEFAULT 0,\n";	//컨텐츠 재생 위치
		aQuery += "  duration    BIGINT   DEFAULT 0\n";	//컨텐츠 재생시간
		aQuery += ");";
		db.execSQL(String.format(aQuery,TABLE_VIDEO_PLAYER_INFO));
		// execSQL runs only the first statement of its string, so the index has a call of its own.
		db.execSQL(String.format("CREATE INDEX PK_FILENO_V2 ON %s (fileno DESC);",TABLE_VIDEO_PLAYER_INFO));


		aQuery = "";
		// Comic rows are looked up by bbsno plus pid, and current_pid holds the page to resume at.
		// These columns are INTEGER while the methods below bind strings, which SQLite converts by
		// column affinity.
		aQuery = aQuery + "CREATE TABLE %s\n";
		aQuery = aQuery + "(\n";
		aQuery = aQuery + "  idx INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n";
		aQuery = aQuery + "  bbsno INTEGER NOT NULL,\n";
		aQuery = aQuery + "  pid INTEGER NOT NULL,\n";
		aQuery = aQuery + "  current_pid INTEGER NOT NULL,\n";
		aQuery = aQuery + "  regdate DATETIME DEFAULT (DATETIME('now', 'localtime')) NOT NULL\n";
		aQuery = aQuery + ");\n";
		db.execSQL(String.format(aQuery,TABLE_COMIC_PLAYER_INFO));

        db.execSQL(String.format("CREATE INDEX comic_player_info_bbsno_index ON %s (bbsno DESC);",TABLE_COMIC_PLAYER_INFO));
    }
    /**
     * Ignores the version numbers: every upgrade drops both indexes and tables, plus
     * exo_player_info if it exists, then recreates the current schema empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  	    db.execSQL("DROP INDEX IF EXISTS  PK_FILENO_V2;");
        db.execSQL("DROP INDEX IF EXISTS  comic_player_info_bbsno_index;");
	    db.execSQL("DROP TABLE IF EXISTS exo_player_info;");
	    db.execSQL("DROP TABLE IF EXISTS video_player_info;");
	    db.execSQL("DROP TABLE IF EXISTS comic_player_info;");
	    onCreate(db);
    }
    /**
     * Creates a fresh row with point and duration at 0 and regdate at the current local time.
     * String.valueOf turns a null argument into the text "null", so the NOT NULL columns do not
     * reject it.
     */
    public void insertVideoPlayerInfo(String fileno, String user, String bbsno, String title, String filename) {
    	SQLiteDatabase SDB = getWritableDatabase();
        SDB.execSQL(String.format("INSERT INTO %s (user, bbsno, fileno, title, filename) VALUES (?, ?, ?, ?, ?);"
               ,TABLE_VIDEO_PLAYER_INFO
        	   ), new Object[] {String.valueOf(user), String.valueOf(bbsno), String.valueOf(fileno), String.valueOf(title), String.valueOf(filename)});
        SDB.close();
    }
    
    /**
     * Returns the saved playback position for this user and fileno, or 0 when there is none. In
     * that case it also inserts a starting row from bbsno, title and filename, which play no part
     * in the lookup itself.
     */
    public long GetVideoPlayerPoint(String fileno, String user, String bbsno, String title, String filename) {
    	// Apostrophes are stripped only from the values that get inserted, e.g. a title of Tom's
    	// Day is stored as Toms Day.
    	String sTitle = title.replace("'", "");
    	String sFilename = filename.replace("'", "");
    	String sQuery = String.format("SELECT point FROM %s WHERE user=? AND fileno = ? LIMIT 1;", TABLE_VIDEO_PLAYER_INFO);
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cursor = db.rawQuery(sQuery, new String[] {String.valueOf(user), String.valueOf(fileno)});
    	long lPoint = 0;
        if (cursor.moveToFirst()) {                
            	lPoint = cursor.getLong(0);
        } else {
        	insertVideoPlayerInfo(fileno, user, bbsno, sTitle, sFilename);
        }
        cursor.close();
        db.close();
        return lPoint;
    }
    
    /**
     * Saves position and duration and refreshes regdate. When no row exists for this user and
     * fileno nothing is written, so GetVideoPlayerPoint must have created it first.
     */
    public void UpdateVideoPlayerInfo(String fileno, String user, long duration, long lPoint) {
    	SQLiteDatabase db = getWritableDatabase();
        db.execSQL(String.format(Locale.US, "UPDATE %s SET point =?, duration=?, regdate=datetime('NOW', 'localtime')  WHERE user =? and fileno=?"
            ,TABLE_VIDEO_PLAYER_INFO
     ), new Object[] {lPoint, duration, String.valueOf(user), String.valueOf(fileno)});
        db.close();
    }
    
    /**
     * Moves every row this user touched in the last two days back to three days ago, which drops
     * it out of GetLastVideoInfo's strict three-day window. Example: a row played one day ago
     * becomes exactly three days old and fails regdate > now-3 days. A row already 2.5 days old is
     * left alone and stays visible.
     */
    public void removeLasterVideoinfo(String user) {
    	SQLiteDatabase db = getWritableDatabase();
        db.execSQL(String.format(Locale.US, "UPDATE %s SET regdate=datetime('NOW', '-3 days', 'localtime')  WHERE user =? and regdate > datetime('NOW', '-2 days', 'localtime') "
            ,TABLE_VIDEO_PLAYER_INFO
     ), new Object[] {String.valueOf(user)});
        db.close();
    }

    /**
     * Deletes the rows of every user not updated within 180 days.
     */
    public void clearOldVideoInfo() {
        SQLiteDatabase SDB = getWritableDatabase();
        SDB.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE regdate < datetime('NOW', '-180 days', 'localtime') ",TABLE_VIDEO_PLAYER_INFO));
        SDB.close();
    }
    
    /**
     * Returns the user's most recently updated video from the last three days, or an empty list
     * when there is none. The result is six strings in the order bbsno, fileno, title, filename,
     * point, duration, and callers read it by position. point and duration come back as text, e.g.
     * 12345 becomes "12345".
     */
    public ArrayList<String> GetLastVideoInfo(String user) {
    	ArrayList<String> aItem = new ArrayList<String>();
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cursor = db.rawQuery(String.format(""
    		+"SELECT "
    		+" bbsno,  "
    		+" fileno,  "
    		+" title,  "
    		+" filename,  "
    		+" point,  "
    		+" duration"
    		+" FROM %s"
    		+" WHERE user = ? AND regdate > datetime('NOW', '-3 days', 'localtime')"
    		+" ORDER BY regdate  "
    		+" DESC LIMIT 1;"
	    		, TABLE_VIDEO_PLAYER_INFO
    		) , new String[] {String.valueOf(user)});
        if (cursor.moveToFirst()) {                
        	aItem.add(cursor.getString(0));
        	aItem.add(cursor.getString(1));
        	aItem.add(cursor.getString(2));
        	aItem.add(cursor.getString(3));
        	aItem.add(cursor.getString(4));
        	aItem.add(cursor.getString(5));
        }
        cursor.close();
        db.close();
        return aItem;
    }

    /**
     * Same 180-day cleanup as for videos, applied to comic rows.
     */
    public void clearOldComicInfo() {
        SQLiteDatabase SDB = getWritableDatabase();
        SDB.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE regdate < datetime('NOW', '-180 days', 'localtime') ",TABLE_COMIC_PLAYER_INFO));
        SDB.close();
    }
    
    /**
     * Starts a comic row at page 1, with regdate at the current local time.
     */
    public void insertComicPlayerInfo(String bbsno, String pid) {
        SQLiteDatabase SDB = getWritableDatabase();
        SDB.execSQL(String.format("INSERT INTO %s (bbsno, pid, current_pid) VALUES (?,  ?,'1');"
            ,TABLE_COMIC_PLAYER_INFO
        ), new Object[] {String.valueOf(bbsno), String.valueOf(pid)});
        SDB.close();
    }
    /**
     * Returns the saved page for bbsno and pid, or 1 when there is none, inserting a row at page 1
     * in that case. An exception during the read is printed, and the value held so far is
     * returned.
     */
    public int GetComicPlayerPoint(String bbsno, String pid) {
        String sQuery = String.format("SELECT current_pid FROM %s WHERE bbsno = ? AND pid = ? LIMIT 1;", TABLE_COMIC_PLAYER_INFO);
        SQLiteDatabase db = getWritableDatabase();
        int lPoint = 1;
        Cursor cursor = db.rawQuery(sQuery, new String[] {String.valueOf(bbsno), String.valueOf(pid)});
        try {
            if (cursor.moveToFirst()) {
                        lPoint = cursor.getInt(0);
            } else {
                insertComicPlayerInfo(bbsno, pid);
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return lPoint;
    }
    
    /**
     * Sets the page and refreshes regdate. Only an existing row changes, so GetComicPlayerPoint
     * must run first for the pair.
     */
    public void UpdateComicPlayerInfo(String bbsno, String pid, int point) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(String.format(Locale.US, "UPDATE %s SET current_pid = ?, regdate=datetime('NOW', 'localtime') WHERE "+
                " bbsno = ? AND pid=? ; "
            ,TABLE_COMIC_PLAYER_INFO ), new Object[] {point, String.valueOf(bbsno), String.valueOf(pid)});
        db.close();
    }
}
