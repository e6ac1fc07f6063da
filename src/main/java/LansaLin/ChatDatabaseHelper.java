/*
 * Stores chat messages and the strangers the user has talked to in a local SQLite database with
 * two tables: Strangers, keyed by imei, and Messages, keyed by an integer _id. open() must be
 * called before any other method, because every query and write goes through mDb, which only
 * open() sets; close() releases the database. addMessage and addStrangerIfNotExist both call
 * updateLastInteraction, and the timestamp it writes sets the order in fetchRecentStrangers. Times
 * are stored as fixed-width "yyyy-MM-dd HH:mm:ss" text, so ordering them as strings also orders
 * them in time.
 */
package LansaLin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import utils.AppUtils;

/**
 * Database access helper for the locally stored chat messages and the
 * strangers the user has talked to.
 */
public class ChatDatabaseHelper {

    /**
     * Column names are shared by the CREATE statements, the queries and any code that reads the
     * returned cursors by column name.
     */
    public static final String KEY_MESSAGES_FROM = "msg_from";
    public static final String KEY_MESSAGES_TO = "msg_to";
    public static final String KEY_MESSAGES_ROWID = "_id";
    public static final String KEY_MESSAGES_MESSAGE = "message";
    public static final String KEY_MESSAGES_time = "time";
    public static final String KEY_STRANGERS_IMEI = "imei";
    public static final String KEY_STRANGERS_NICKNAME = "nickname";
    public static final String KEY_STRANGERS_AVATAR = "avatar";
    public static final String KEY_STRANGERS_LAST_INTERACTION = "last_interaction";

    private static final String TAG = "ChatSecretsDbAdapter";
    /**
     * mDbHelper and mDb stay null until open() runs, and every data method dereferences mDb, so
     * calling one before open() throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "ChatSecretsDB";
    private static final String TABLE_STRANGERS = "Strangers";
    private static final String TABLE_MESSAGES = "Messages";

    /**
     * Raising this number makes onUpgrade drop and recreate both tables, which erases all stored
     * messages and strangers.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The imei primary key allows one row per stranger. A second insert with the same imei fails,
     * and SQLiteDatabase.insert then returns -1, which is why addStrangerIfNotExist checks
     * getCount first.
     */
    private static final String CREATE_TABLE_STRANGERS = "CREATE TABLE "+TABLE_STRANGERS+"("+
            KEY_STRANGERS_IMEI+" TEXT PRIMARY KEY,"+
            KEY_STRANGERS_NICKNAME+" TEXT,"+
            KEY_STRANGERS_AVATAR+" TEXT,"+
            KEY_STRANGERS_LAST_INTERACTION+" DATETIME"+ ")";


    /**
     * Declaring _id as INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so insert returns
     * this id. msg_from and msg_to hold the imei strings that addMessage and fetchConvo compare
     * against.
     */
    private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE "+TABLE_MESSAGES+"("+ KEY_MESSAGES_ROWID +" INTEGER PRIMARY KEY,"+
            KEY_MESSAGES_FROM +" TEXT,"+
            KEY_MESSAGES_TO +" TEXT,"+
            KEY_MESSAGES_MESSAGE +" TEXT,"+
            KEY_MESSAGES_time +" DATETIME "+ ")";

    private final Context mCtx;

    /**
     * Creates the schema the first time the database file is opened, and rebuilds it from empty
     * when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_STRANGERS);
            db.execSQL(CREATE_TABLE_MESSAGES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // IF EXISTS lets the upgrade succeed even when one of the tables is already missing;
            // onCreate then recreates both tables empty.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_STRANGERS);
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_MESSAGES);
            onCreate(db);
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public ChatDatabaseHelper(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the chat database, creating it if it does not exist yet.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ChatDatabaseHelper open() throws SQLException {
        // Each call builds a new helper and replaces mDb. getWritableDatabase runs onCreate or
        // onUpgrade when needed and can throw if the file cannot be opened or created.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // The null check lets close() run safely even when open() was never called.
        if(mDbHelper != null)
        mDbHelper.close();
    }


    /**
     * Store a new message. Messages not sent by the current user also update
     * the sender's last interaction time.
     * 
     * @return rowId or -1 if failed
     */
    public long addMessage(String from, String to, String message) {
        // TextUtils.equals treats two nulls as equal. For a message from someone else, the
        // sender's Strangers row gets a fresh last_interaction; if that sender has no row yet, the
        // update matches nothing and no row is created.
        if(!TextUtils.equals(from, new AppUtils(mCtx).getUser().getImei())){
            updateLastInteraction(from);
        }
        // The stored time is the device's local time at insert, to the second. Two messages in the
        // same second get equal times, so time-ordered queries leave their relative order to
        // SQLite.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MESSAGES_FROM, from);
        initialValues.put(KEY_MESSAGES_TO, to);
        initialValues.put(KEY_MESSAGES_MESSAGE, message);
        initialValues.put(KEY_MESSAGES_time, df.format(now));
        // Returns the new _id, or -1 if the insert fails.
        return mDb.insert(TABLE_MESSAGES,  null, initialValues);
    }

    /**
     * Delete all stored messages
     * 
     * @return true if any message was deleted, false otherwise
     */
    public boolean deleteAllMessages() {
        // A null where clause deletes every row. The count is the number of rows removed, so
        // calling this on an already empty table returns false.
        int doneDelete = mDb.delete(TABLE_MESSAGES, null , null) ;
        Log.w(TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    public boolean deleteAllStrangers() {
        int doneDelete = mDb.delete(TABLE_STRANGERS, null , null) ;
        Log.w(TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    public boolean deleteStranger(String imei) {
        // Returns true only if a row with this imei existed. String.valueOf turns a null imei into
        // the text "null".
        return mDb.delete(TABLE_STRANGERS, KEY_STRANGERS_IMEI +" = ?", new String[]{String.valueOf(imei)} ) > 0;
    }

    /**
     * Return a Cursor over the messages whose sender matches the given IMEI,
     * or over all messages if no IMEI is given
     * 
     * @return Cursor over the matching messages
     */
    public Cursor fetchMessagesByIMEI(String IMEI) throws SQLException {
        Log.w(TAG, String.valueOf(IMEI));
        Cursor mCursor;
        // A null or empty imei returns every message, unfiltered. Any other value returns only the
        // messages sent from that imei.
        if (IMEI == null || IMEI.length() == 0) {

            mCursor = mDb.query(
                    TABLE_MESSAGES,
                    new String[] { KEY_MESSAGES_ROWID, KEY_MESSAGES_FROM, KEY_MESSAGES_TO, KEY_MESSAGES_MESSAGE, KEY_MESSAGES_time },
                    null, null, null, null, null);
        } else {     
            mCursor = mDb.query(true, TABLE_MESSAGES,
                    new String[] { KEY_MESSAGES_ROWID, KEY_MESSAGES_FROM, KEY_MESSAGES_TO, KEY_MESSAGES_MESSAGE, KEY_MESSAGES_time },
                    KEY_MESSAGES_FROM + " = ?", new String[]{IMEI}, null, null, null,
                    null);
        }
        if (mCursor != null) {

            // Leaves the cursor on the first row so it can be read right away. On an empty result,
            // moveToFirst returns false and the cursor is not on any row.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public Cursor fetchRecentMessagesByIMEI(String IMEI) throws SQLException {


        // Uses the same sender filter as fetchMessagesByIMEI, but returns the newest message first
        // and has no branch for an empty imei.
        Cursor mCursor =  mDb.query(TABLE_MESSAGES, new String[] { KEY_MESSAGES_ROWID, KEY_MESSAGES_FROM, KEY_MESSAGES_TO, KEY_MESSAGES_MESSAGE, KEY_MESSAGES_time },
                KEY_MESSAGES_FROM + " = ?", new String[]{IMEI} , null, null, KEY_MESSAGES_time +" DESC");
        mCursor.moveToFirst();

        return mCursor;
    }

    public Cursor fetchConvo(String strangerIMEI) throws SQLException {
        // Matches messages in either direction, so both sides of the conversation with the
        // stranger come back, oldest first.
        String whereclause = "msg_from = ? OR msg_to = ?";
        Cursor mCursor = mDb.query(TABLE_MESSAGES, new String[]{KEY_MESSAGES_ROWID, KEY_MESSAGES_FROM, KEY_MESSAGES_TO, KEY_MESSAGES_MESSAGE, KEY_MESSAGES_time}, whereclause,
                new String[]{String.valueOf(strangerIMEI), String.valueOf(strangerIMEI)}
                , null, null, KEY_MESSAGES_time + " ASC");
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Inserts the stranger only when getCount finds no row for the imei, then sets
     * last_interaction with a separate update. Returns the new rowid, 0 if the stranger already
     * existed, or -1 if the insert failed.
     */
    public long addStrangerIfNotExist(User stranger) {
        long doneAdd =0;
        if(getCount(stranger.getImei())==0){
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_STRANGERS_IMEI, stranger.getImei());
            initialValues.put(KEY_STRANGERS_NICKNAME, stranger.getNickname());
            initialValues.put(KEY_STRANGERS_AVATAR, stranger.getAvatar());
            doneAdd =  mDb.insert(TABLE_STRANGERS, null, initialValues);
            updateLastInteraction(stranger.getImei());
        }
        return doneAdd;
    }

    /**
     * Returns the number of Strangers rows with this imei, which the primary key limits to 0 or 1.
     * The finally block closes the cursor even when the method returns from inside the try.
     */
    public int getCount(String imei) {
        Cursor c = null;
        try {
            String sql = "select count(*) from Strangers where imei = ?";
            c = mDb.rawQuery(sql, new String[]{String.valueOf(imei)});
            if(c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return 0;
    }


    public void updateLastInteraction(String imei) {
        // Changes only an existing row. An imei that is not in Strangers matches zero rows, and
        // nothing is written.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();

        ContentValues newValues=new ContentValues();
        newValues.put(KEY_STRANGERS_LAST_INTERACTION, df.format(now));
        mDb.update(TABLE_STRANGERS, newValues, KEY_STRANGERS_IMEI+" = ?", new String[]{String.valueOf(imei)});
    }

    public Cursor fetchStrangerData(String IMEI) throws SQLException {

        Cursor mCursor;
        // A null or empty imei returns all strangers. In both branches the selected columns leave
        // out last_interaction.
        if (IMEI == null || IMEI.length() == 0) {

            mCursor = mDb.query(
                    TABLE_STRANGERS,
                    new String[] { KEY_STRANGERS_IMEI, KEY_STRANGERS_NICKNAME, KEY_STRANGERS_AVATAR },
                    null, null, null, null, null);
        } else {
            mCursor = mDb.query(true, TABLE_STRANGERS,
                    new String[] { KEY_STRANGERS_IMEI, KEY_STRANGERS_NICKNAME, KEY_STRANGERS_AVATAR },
                    KEY_STRANGERS_IMEI + " = ?", new String[]{IMEI}, null, null, null,
                    null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * Unlike the other fetch methods, this returns the cursor before its first row, so the caller
     * has to move it. No ORDER BY is given.
     */
    public Cursor fetchAllStrangers() throws SQLException {
        Cursor mCursor =
                mDb.query(TABLE_STRANGERS, new String[] { KEY_STRANGERS_IMEI, KEY_STRANGERS_NICKNAME, KEY_STRANGERS_AVATAR, KEY_STRANGERS_LAST_INTERACTION }, null, null, null, null,
                        null);
        return mCursor;
    }

    public Cursor fetchRecentStrangers() throws SQLException {


        // Orders by most recent interaction first. SQLite sorts NULL as the smallest value, so
        // strangers with no last_interaction come last under DESC.
        Cursor mCursor =  mDb.query(TABLE_STRANGERS, new String[] { KEY_STRANGERS_IMEI, KEY_STRANGERS_NICKNAME, KEY_STRANGERS_AVATAR, KEY_STRANGERS_LAST_INTERACTION },
                null, null , null, null, KEY_STRANGERS_LAST_INTERACTION+" DESC");
        mCursor.moveToFirst();

        return mCursor;
    }


}
