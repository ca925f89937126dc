/*
 * Static helpers that each switch on one feature of a NotificationChannel: lights, vibration, the
 * launcher badge, or a sound. Each one changes only the channel object it is given.
 */
package timer;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

/** The look of the remaining-time notification channel. */
public final class ChannelStyle {
    public static void applyLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void applyVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void applyBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void applySound(NotificationChannel channel) {
        // The sound is the device's default notification tone, with notification usage as its
        // audio attributes.
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
    }
}
