/*
 * Keeps the tracks in a SQLite table that onCreate makes and fills from TRACKS the first time,
 * then serves lookups and favourite updates through one static database handle. Some instance must
 * call open before any query, because every method, static or not, reads that shared handle.
 * getTableOfjoz and getFavorites share one row reader that yields id and name maps.
 */
package com.solmeza.lorestani;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The track database. Each track has an id (1..N, the numbering that the list and Page1 share), a
 * name, its text ("matn"), the name of its raw audio resource ("save") and its favourite state.
 */
public class mydb extends SQLiteOpenHelper {
    // name, matn, save: the tracks that ship with the app, ids 1..N in this order.
    private static final String[][] TRACKS = {
            {"Track one", "The first song of the collection.", "track1"},
            {"Track two", "The second song of the collection.", "track2"},
            {"Track three", "The third song of the collection.", "track3"},
    };
    // The database that the last open() opened; getBookid reads through it.
    private static SQLiteDatabase database;

    /**
     * Version 1 with an empty onUpgrade, so the table's layout comes only from onCreate on a fresh
     * database.
     */
    public mydb(Context context) {
        super(context, "tracks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so the inserts below get ids 1, 2 and 3 in
        // TRACKS order; fav starts at 0 for every track.
        db.execSQL("CREATE TABLE tracks (id INTEGER PRIMARY KEY, name TEXT, matn TEXT, save TEXT, fav INTEGER DEFAULT 0)");
        for (String[] track : TRACKS) {
            ContentValues values = new ContentValues();
            values.put("name", track[0]);
            values.put("matn", track[1]);
            values.put("save", track[2]);
            db.insert("tracks", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Overwrites the shared static handle, so the latest open on any instance decides which
        // database every later query uses.
        database = getWritableDatabase();
    }

    /** The id of the n-th track in id order, 1-based. */
    public static int getBookid(int n) {
        // For n = 3 the offset is 2, so the query skips two rows and returns the third id, 3 for
        // the shipped tracks. An n above the track count leaves no row to read.
        return (int) DatabaseUtils.longForQuery(database,
                "SELECT id FROM tracks ORDER BY id LIMIT 1 OFFSET ?", new String[]{String.valueOf(n - 1)});
    }

    public HashMap<String, Object> getBookContent(String id) {
        HashMap<String, Object> book = new HashMap<>();
        try (Cursor c = database.rawQuery("SELECT id, name, matn, save, fav FROM tracks WHERE id = ?", new String[]{id})) {
            c.moveToFirst();
            book.put("id", c.getString(0));
            book.put("name", c.getString(1));
            book.put("matn", c.getString(2));
            book.put("save", c.getString(3));
            // Only a stored 1 gives the filled heart; 0 or any other value, such as 7, gives the
            // empty one. The drawable id is kept as a String.
            book.put("fav", String.valueOf(c.getInt(4) == 1 ? R.drawable.heartkochek2 : R.drawable.heartkochek1));
        }
        return book;
    }

    public List<HashMap<String, Object>> getTableOfjoz() {
        return list("SELECT id, name FROM tracks ORDER BY id");
    }

    /** The favourite tracks, in id order, each with "id" and "name". */
    public List<HashMap<String, Object>> getFavorites() {
        return list("SELECT id, name FROM tracks WHERE fav = 1 ORDER BY id");
    }

    private List<HashMap<String, Object>> list(String sql) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        // No arguments are bound, so sql must carry its values inline; column 0 must be id and
        // column 1 name.
        try (Cursor c = database.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                row.put("id", c.getString(0));
                row.put("name", c.getString(1));
                rows.add(row);
            }
        }
        return rows;
    }

    public long getTrackCount() {
        return DatabaseUtils.queryNumEntries(database, "tracks");
    }

    public int getBookFavoriteState(int id) {
        // Returns the stored number as it is, so a 7 written by setBookFavoriteState reads back as
        // 7, not as 0 or 1.
        return (int) DatabaseUtils.longForQuery(database, "SELECT fav FROM tracks WHERE id = ?",
                new String[]{String.valueOf(id)});
    }

    public void setBookFavoriteState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("fav", state);
        database.update("tracks", values, "id = ?", new String[]{String.valueOf(id)});
    }
}
