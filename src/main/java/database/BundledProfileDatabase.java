package database;

import android.content.Context;

/** The profiles unpacked from the backend's zips (UpdateInstaller), stored as plain text. */
public final class BundledProfileDatabase extends ProfileDatabase {
    public BundledProfileDatabase(Context context) {
        super(context, "bundled.db");
    }

    @Override
    protected String decode(String message) {
        return message;
    }
}
