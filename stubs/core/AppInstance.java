package core;

import android.content.Context;

/** Stand-in for the push library's app instance (the default one, made by initialize). */
public final class AppInstance {
    public static AppInstance defaultInstance;
    public final Context context;

    private AppInstance(Context context) {
        this.context = context;
    }

    /**
     * Needs no options, unlike the library's initialize, which gives null when its resource
     * options are missing.
     */
    public static synchronized AppInstance initialize(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new AppInstance(context.getApplicationContext());
        }
        return defaultInstance;
    }

    public static synchronized AppInstance getDefault() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Default AppInstance is not initialized.");
        }
        return defaultInstance;
    }
}
