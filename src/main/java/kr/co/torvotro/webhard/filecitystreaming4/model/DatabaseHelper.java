/*
 * Keeps a local SQLite table of invited phone numbers, each with a type and a registration time.
 * One shared helper, built on the application context, is obtained through getInstance;
 * insertInviteFriend records or refreshes a number and getAllInviteHistroy returns every row as
 * InviteData. Both open a writable database through open() and close it in a finally block, so no
 * connection stays open between calls.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * phone has no unique constraint; one row per number is kept only by insertInviteFriend
     * checking the count before inserting. regdate is text, holding a millisecond timestamp
     * written as decimal digits.
     */
    private static final String DATABASE_CREATE = "create table " + DatabaseHelper.TABLE_INVITE_HISTORY + "(idx integer primary key autoincrement, " +
            ""+ DatabaseHelper.COLUMN_PHONE + " text not null, " +
            ""+ DatabaseHelper.COLUMN_TYPE + " text not null," +
            "" + DatabaseHelper.COLUMN_REG_DATE + " text not null);";

    public static final String COLUMN_IDX = "idx";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_REG_DATE = "regdate";
    public static final String TABLE_INVITE_HISTORY = "invite_history";

    private static final String DATABASE_NAME = "torvotro_app_db";
    /**
     * Raising this number makes onUpgrade drop the table, discarding every stored invite before
     * recreating it.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * Holds the application context, so the cached helper does not keep a shorter-lived context
     * such as an Activity alive.
     */
    private static DatabaseHelper mInstance;
    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their argument and return
     * the same object.
     */
    public static DatabaseHelper getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INVITE_HISTORY);
        onCreate(db);
    }

    /**
     * Uses the shared instance's writable database; an instance can only come from getInstance,
     * which has already set it.
     */
    public SQLiteDatabase open() throws SQLException {
        if(mInstance!= null){
            return mInstance.getWritableDatabase();
        }
        return null;
    }

    public void close(SQLiteDatabase db) {
        db.close();
    }

    /**
     * Works as an upsert keyed by phone: when any row has the number, its regdate is set to now;
     * otherwise a row is inserted with type 'sms'. Calling twice with the same number leaves one
     * row holding the second call's time. Returns true whenever no exception occurs.
     */
    public boolean insertInviteFriend(String phoneNumber) throws SQLException {

        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = mInstance.open();

            String inviteID = new String();
            String regDate  = Long.toString(System.currentTimeMillis());

            cursor = database.rawQuery("SELECT count(*) FROM " + DatabaseHelper.TABLE_INVITE_HISTORY +
                    " WHERE phone = ?", new String[]{String.valueOf(phoneNumber)});
            int count = 0;
            if( cursor.moveToFirst() ) {
                count = cursor.getInt(0) ;
            }

            if( count > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE ").append(DatabaseHelper.TABLE_INVITE_HISTORY).append(" SET ").append(COLUMN_REG_DATE).append(" = ?").append(" WHERE phone = ?");
                database.execSQL(builder.toString(), new Object[]{regDate, String.valueOf(phoneNumber)});
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO ").append(DatabaseHelper.TABLE_INVITE_HISTORY).append("( ")
                        .append(COLUMN_PHONE).append(", ").append(COLUMN_TYPE).append(" ,").append(COLUMN_REG_DATE).append(")").append(" VALUES(")
                        .append("?").append(",").append("'sms',")
                        .append("?").append(")");
                database.execSQL(builder.toString(), new Object[]{String.valueOf(phoneNumber), regDate});
            }

        } finally {
            if (null != cursor)
                cursor.close();

            if (null != database) {
                database.close();
            }
        }

        return true;
    }


    /**
     * Uses no ORDER BY, so callers should not depend on row order; an empty table gives an empty
     * list. Only phone and regdate are copied into each InviteData.
     */
    public  ArrayList<InviteData> getAllInviteHistroy() throws SQLException {

        ArrayList<InviteData> inviteHistoryList = new ArrayList<>();
        SQLiteDatabase database  = null ;
        Cursor cursor = null;

        try {
           database = mInstance.open();

            cursor = database.rawQuery( "SELECT * FROM " + DatabaseHelper.TABLE_INVITE_HISTORY  ,null);   // SQL문 실행

            while( cursor.moveToNext() ) {
                inviteHistoryList.add( new InviteData( cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PHONE)) , cursor.getString( cursor.getColumnIndex( DatabaseHelper.COLUMN_REG_DATE) ) ));
            }

            cursor.close();
            close(database);
        } finally {
            if (null != cursor)
                cursor.close();

            if (null != database) {
                database.close();
            }
        }

        return inviteHistoryList;
    }


    /**
     * One row's phone number and regdate text, without idx or type.
     */
    public static class InviteData {
        public String phoneNumber;
        public String regDate;

        public InviteData(String phoneNumber, String regDate) {
            this.phoneNumber = phoneNumber;
            this.regDate = regDate;
        }
    }
}
