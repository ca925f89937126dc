package timer;

import android.app.PendingIntent;

/** Gives the intent that the countdown's notification opens. */
public interface PendingIntentProvider {
    PendingIntent createPendingIntent(int index);
}
