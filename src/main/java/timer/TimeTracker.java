package timer;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;

import storage.PreferenceStore;

import build.BuildInfo;
import config.AppConfig;

/**
 * The user's remaining time: the stored end time (under endTimeKey), the maximum that may be left at
 * once, and the running countdown. Time is added only by the start bonus and the rewarded ad's reward.
 */
public final class TimeTracker {
    public final Context context;
    public final PreferenceStore prefs;
    public final String endTimeKey = "end_time";
    public final long maxDuration;
    public long endTime;
    public CountDownTimer countdown;
    public boolean running;

    public TimeTracker(Context context) {
        this.context = context;
        this.prefs = new PreferenceStore(context);
        this.maxDuration = BuildInfo.max();
        load(context);
    }

    /** Re-reads the stored end time (0 when none was ever stored). */
    public void load(Context context) {
        endTime = prefs.u(endTimeKey);
    }

    /**
     * Milliseconds left until the stored end time, 0 once it has passed, and AppConfig.no_time()
     * before the first start (no end time stored yet).
     */
    public long getRemaining() {
        load(context);
        if (endTime == 0L) {
            return AppConfig.no_time();
        }
        return Math.max(0L, endTime - System.currentTimeMillis());
    }

    public boolean isNotificationEnabled() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
