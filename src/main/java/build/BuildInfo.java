package build;

import android.os.Build;

/** The device's build, and the most remaining time (ms) a user may hold (the service's expiry check). */
public final class BuildInfo {
    public static long max() {
        return 7L * 24L * 60L * 60L * 1000L;
    }

    public static String getVersion() {
        return "Android " + Build.VERSION.RELEASE + " ";
    }

    public static String getModel() {
        return Build.MANUFACTURER + " " + Build.MODEL + " ";
    }
}
