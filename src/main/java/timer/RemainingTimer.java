/*
 * Runs a one-second CountDownTimer over a TimeTracker's state. Each tick calls prefs.H with the
 * remaining ms and key "w", and shows that time as days, hours, minutes and seconds. The finish
 * clears the tracker's running flag and countdown, calls H with 0, shows zero, and asks the
 * callback to stop the VPN with its service. Only when a NotificationManager exists and
 * notifications are enabled does it then post a time-over notification whose tap opens the
 * provider's intent for index 0.
 */
package timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import worldvpn.worldvpn.appvpn.R;

/**
 * Counts the remaining time down on screen, keeps the stored "w" (the remaining ms that the service
 * checks on connect) up to date, and when it runs out stops the VPN and says so in a notification.
 */
public final class RemainingTimer extends CountDownTimer {
    public final TimeTracker tracker;
    public final TextView remainingView;
    public final ImageView hourGlassView;
    public final TimerCallback callback;
    public final PendingIntentProvider intents;

    public RemainingTimer(TimeTracker tracker, long millis, TextView remainingView, ImageView hourGlassView,
                          TimerCallback callback, PendingIntentProvider intents) {
        // The interval is 1000 ms, so the text and the H call repeat once a second.
        super(millis, 1000L);
        this.tracker = tracker;
        this.remainingView = remainingView;
        this.hourGlassView = hourGlassView;
        this.callback = callback;
        this.intents = intents;
        // The countdown ends where the stored end time is, also after a start bonus was stored.
        tracker.endTime = System.currentTimeMillis() + millis;
    }

    /** For example 90061000 ms reads "1day 1hour 1minute 1second". */
    public static String format(Context context, long millis) {
        // Integer division cuts each unit and the modulo keeps it in range, while days never wrap.
        // For example, 3661000 ms reads "0day 1hour 1minute 1second".
        return millis / 86400000L + context.getString(R.string.day) + " "
                + millis / 3600000L % 24L + context.getString(R.string.hour) + " "
                + millis / 60000L % 60L + context.getString(R.string.minute) + " "
                + millis / 1000L % 60L + context.getString(R.string.second);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tracker.prefs.H(millisUntilFinished, "w");
        remainingView.setText(format(tracker.context, millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // The tracker is cleared first, so it stops reporting a running countdown even when the
        // notification part below returns early.
        tracker.running = false;
        tracker.countdown = null;
        tracker.prefs.H(0L, "w");
        remainingView.setText(format(tracker.context, 0L));
        callback.stopVpn(true);

        Context context = tracker.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no manager, or with notifications off for the app, the finish ends here after the
        // VPN is already stopped.
        if (manager == null || !tracker.isNotificationEnabled()) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. It is created once under this id and
            // reused on later finishes.
            if (manager.getNotificationChannel("TIME_REMAINING_CHANNEL") == null) {
                manager.createNotificationChannel(new NotificationChannel("TIME_REMAINING_CHANNEL",
                        context.getString(R.string.add_time), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, "TIME_REMAINING_CHANNEL");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.notif_limit_ic)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.time_over))
                .setContentIntent(intents.createPendingIntent(0))
                .setAutoCancel(true);
        // The id 2 is fixed, so a new time-over notification replaces one still shown. Auto-cancel
        // removes it when tapped.
        manager.notify(2, builder.build());
    }
}
