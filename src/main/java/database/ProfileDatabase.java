package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The imported profiles: table "data" (title = the stored file name, message = the .ovpn text in
 * base64). BundledProfileDatabase holds the downloaded ones in the same shape, as plain text.
 */
public class ProfileDatabase extends SQLiteOpenHelper {
    public ProfileDatabase(Context context) {
        this(context, "profiles.db");
    }

    protected ProfileDatabase(Context context, String file) {
        super(context, file, null, 1);
    }

    public static ProfileDatabase forSource(Context context, String source) {
        return "bundled".equals(source) ? new BundledProfileDatabase(context) : new ProfileDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The profile text of a stored message.
    protected String decode(String message) {
        return new String(Base64.decode(message, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public Cursor queryTitle(String title) {
        return getReadableDatabase().query("data", new String[]{"title", "message"}, "title = ?", new String[]{title}, null, null, null);
    }

    // The profile text stored under title, or null.
    public String read(String title) {
        try (Cursor c = queryTitle(title)) {
            return c.moveToFirst() ? decode(c.getString(1)) : null;
        }
    }

    // Every row, title -> profile text, in insertion order.
    public LinkedHashMap<String, String> readAll() {
        LinkedHashMap<String, String> rows = new LinkedHashMap<>();
        try (Cursor c = getReadableDatabase().query("data", new String[]{"title", "message"}, null, null, null, null, "id")) {
            while (c.moveToNext()) rows.put(c.getString(0), decode(c.getString(1)));
        }
        return rows;
    }

    // Stores a profile under title, replacing one of the same title.
    public void save(String title, String message) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("data", "title = ?", new String[]{title});
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        db.insert("data", null, values);
    }

    public void insertAll(List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) db.insert("data", null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Drops the open connection after a change, so the next read opens the file afresh.
    public void refresh() {
        close();
    }
}
