/*
 * Stores favorite channels in a local SQLite table. addToFavorite writes one row per call from a
 * Channel's getters. getAllData and getFavoriteRecord read rows back into new Channel objects
 * through getCursorObj, and removeFavorite deletes by channel id. A channel counts as a favorite
 * when at least one row carries its channel id. Changing the schema version drops the table, and
 * with it every saved favorite.
 */
package tj.muhammadali.online_tv_11.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import tj.muhammadali.online_tv_11.models.Channel;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DbChannelFavorite";
    private static final String TABLE_NAME = "tbl_channel_favorite";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops all stored favorites.
     */
    private static final int DATABASE_VERSION = 2;

    // column names for tbl_channel_favorite (local db table)
    private static final String KEY_ID = "id"; // primary key
    private static final String KEY_CAT_NAME = "category_name";
    private static final String KEY_CHANNEL_IMAGE = "channel_image";
    private static final String KEY_CHANNEL_NAME = "channel_name";
    private static final String KEY_CHANNEL_VIDEO_ID = "channel_video_id";
    private static final String KEY_CHANNEL_TOTAL_COUNT = "total_count";
    private static final String KEY_CHANNEL_DESCRIPTION = "channel_description";
    private static final String KEY_CHANNEL_URL = "channel_url";
    private static final String KEY_CHANNEL_URL_TWO = "channel_url_two";
    private static final String KEY_CHANNEL_TYPE = "channel_type";
    private static final String KEY_YOUTUBE_IMAGE = "channel_youtube_image";
    private static final String KEY_CHANNEL_LINK1_LABEL = "link1_label";
    private static final String KEY_CHANNEL_LINK1_COUNT = "link1_count";
    private static final String KEY_CHANNEL_LINK2_LABEL = "link2_label";
    private static final String KEY_CHANNEL_LINK2_COUNT = "link2_count";
    /**
     * Holds the channel's own id as text. Lookups and deletes match on this column, not on the
     * local primary key.
     */
    private static final String KEY_CHANNEL_ID = "channel_id";

    public DatabaseHelper(Context context) {
        // No cursor factory is given, and the file is opened on the first getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. channel_id has no unique constraint, so
     * adding the same channel twice stores two rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // query to create the local db table
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CAT_NAME + " TEXT,"
                + KEY_CHANNEL_ID + " TEXT,"
                + KEY_CHANNEL_NAME + " TEXT,"
                + KEY_CHANNEL_TYPE + " TEXT,"
                + KEY_CHANNEL_VIDEO_ID + " TEXT,"
                + KEY_YOUTUBE_IMAGE + " TEXT,"        // youtube logo
                + KEY_CHANNEL_IMAGE + " TEXT,"
                + KEY_CHANNEL_URL + " TEXT,"
                + KEY_CHANNEL_URL_TWO + " TEXT,"
                + KEY_CHANNEL_DESCRIPTION + " TEXT,"
                + KEY_CHANNEL_LINK1_LABEL + " TEXT,"
                + KEY_CHANNEL_LINK2_LABEL + " TEXT,"
                + KEY_CHANNEL_LINK1_COUNT + " INTEGER,"
                + KEY_CHANNEL_LINK2_COUNT + " INTEGER,"
                + KEY_CHANNEL_TOTAL_COUNT + " INTEGER"
                + ")");
    }

    /**
     * Any version change discards the old rows without migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    // Adding new record
    public void addToFavorite(Channel channel) {
        // Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        // Key-Value pairs
        ContentValues values = new ContentValues();
        // Every column except the primary key is filled; SQLite assigns id on insert.
        values.put(KEY_CAT_NAME, channel.getCategory_name());
        values.put(KEY_CHANNEL_ID, channel.getChannel_id());
        values.put(KEY_CHANNEL_NAME, channel.getChannel_name());
        values.put(KEY_CHANNEL_TYPE, channel.getChannel_type());
        values.put(KEY_CHANNEL_VIDEO_ID, channel.getChannel_video_id());
        values.put(KEY_YOUTUBE_IMAGE, channel.getYoutube_image());
        values.put(KEY_CHANNEL_IMAGE, channel.getChannel_image());
        values.put(KEY_CHANNEL_URL, channel.getChannel_url());
        values.put(KEY_CHANNEL_URL_TWO, channel.getChannel_url_two());
        values.put(KEY_CHANNEL_DESCRIPTION, channel.getChannel_description());
        values.put(KEY_CHANNEL_LINK1_LABEL, channel.getLink1_label());
        values.put(KEY_CHANNEL_LINK2_LABEL, channel.getLink2_label());
        values.put(KEY_CHANNEL_LINK1_COUNT, channel.getLink1_count());
        values.put(KEY_CHANNEL_LINK2_COUNT, channel.getLink2_count());
        // total_count is stored as given, not recomputed from the two link counts.
        values.put(KEY_CHANNEL_TOTAL_COUNT, channel.getTotal_count());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    // get all records of local db
    public List<Channel> getAllData() {
        List<Channel> channelList = new ArrayList<>();
        // id is the INTEGER PRIMARY KEY, so a new row gets a larger id than any existing one, and
        // DESC lists the most recently added first.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";
        // The connection is not closed here, unlike in addToFavorite and removeFavorite.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty table, so the result is then an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                Channel channel = getCursorObj(cursor);
                channelList.add(channel);
            } while (cursor.moveToNext());
        }
        // Closed before returning, since the rows have already been copied into Channel objects.
        cursor.close();
        return channelList;
    }

    // get specific row from local db by channel id
    public List<Channel> getFavoriteRecord(String channelId) {
        List<Channel> channelList = new ArrayList<>();
        // a null id never matches a row
        if (channelId == null) {
            return channelList;
        }
        // The id is bound through the ? placeholder instead of being joined into the SQL text.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CHANNEL_ID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{channelId});
        // More than one row can match when a channel was added twice; the search adapter only
        // tests whether the list is empty.
        if (cursor.moveToFirst()) {
            do {
                Channel channel = getCursorObj(cursor);
                channelList.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return channelList;
    }

    // creating object and setting the values of table in its objects and then return the object for data population
    private Channel getCursorObj(Cursor cursor) {
        Channel channel = new Channel();
        // Columns are found by name, so their order in the CREATE statement does not matter.
        channel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        channel.setCategory_name(cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME)));
        channel.setChannel_id(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ID)));
        channel.setChannel_name(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_NAME)));
        channel.setChannel_type(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_TYPE)));
        channel.setChannel_video_id(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_VIDEO_ID)));
        channel.setYoutube_image(cursor.getString(cursor.getColumnIndex(KEY_YOUTUBE_IMAGE)));
        channel.setChannel_image(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_IMAGE)));
        channel.setChannel_url(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_URL)));
        channel.setChannel_url_two(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_URL_TWO)));
        channel.setChannel_description(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_DESCRIPTION)));
        channel.setLink1_label(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_LINK1_LABEL)));
        channel.setLink2_label(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_LINK2_LABEL)));
        // Counts are read as ints, matching the INTEGER columns written by addToFavorite.
        channel.setLink1_count(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_LINK1_COUNT)));
        channel.setLink2_count(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_LINK2_COUNT)));
        channel.setTotal_count(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_TOTAL_COUNT)));
        // Only the columns listed above are copied; any other Channel field keeps whatever the
        // no-argument constructor set.
        return channel;
    }

    // Deleting a record from local db
    public void removeFavorite(Channel channel) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that channel id, so duplicates all go in one call.
        db.delete(TABLE_NAME, KEY_CHANNEL_ID + " = ?",
                new String[]{String.valueOf(channel.getChannel_id())});
        // Closed after each write; later calls reopen it through getWritableDatabase.
        db.close();
    }

}
