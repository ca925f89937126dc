package model;

import android.content.Context;

import database.ProfileDatabase;

import images.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/** The profiles of the bundled and imported "data" tables, in the order the sources are added. */
public final class ProfileList extends ArrayList<ProfileEntry> {
    public final Context context;

    public ProfileList(Context context) {
        this.context = context;
    }

    public void addSource(String source) {
        ProfileDatabase db = ProfileDatabase.forSource(context, source);
        for (Map.Entry<String, String> row : db.readAll().entrySet()) {
            add(new ProfileEntry(source, row.getKey(), row.getValue()));
        }
        db.close();
    }

    public void load(String source) throws IOException {
        addSource(source);
    }

    // By the name shown, or by the row title that name is stored under.
    public ProfileEntry findByTitle(String title) {
        if (title == null) return null;
        String key = new ImageLoader().toFileName(title);
        for (ProfileEntry entry : this) {
            if (entry.name.equals(title) || entry.key.equals(key)) return entry;
        }
        return null;
    }
}
