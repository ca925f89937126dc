package config;

import android.content.Context;

import database.ProfileDatabase;

/** Reads a profile's text from the table of its source. */
public final class ConfigTemplate {
    public final Context context;

    public ConfigTemplate(Context context) {
        this.context = context;
    }

    // The stored text of the profile, "" when its row is gone.
    public String loadConfig(String source, String key) {
        ProfileDatabase db = ProfileDatabase.forSource(context, source);
        String text = db.read(key);
        db.close();
        return text == null ? "" : text;
    }
}
