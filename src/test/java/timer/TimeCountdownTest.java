package timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The remaining-time countdown: it keeps "w" current and, when the time runs out, stops the VPN. */
@RunWith(RobolectricTestRunner.class)
public class TimeCountdownTest {
    /** The main screen's side of the countdown (OpenVPNClient implements both). */
    static final class Screen implements TimerCallback, PendingIntentProvider {
        final Activity activity;
        int stops;

        Screen(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void stopVpn(boolean stopService) {
            stops++;
        }

        @Override
        public PendingIntent createPendingIntent(int index) {
            return PendingIntent.getActivity(activity, index, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
    }

    @Test
    public void countdownKeepsTheRemainingTimeAndStopsTheVpnWhenItRunsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = new Screen(activity);
        TimeTracker tracker = new TimeTracker(activity);
        tracker.prefs.H(System.currentTimeMillis() + 3500L, tracker.endTimeKey);
        TextView remaining = new TextView(activity);

        long left = tracker.getRemaining();
        assertTrue(left > 0L && left <= 3500L);
        tracker.running = true;
        tracker.countdown = new RemainingTimer(tracker, left, remaining, new ImageView(activity), screen, screen).start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        long w = tracker.prefs.u("w");
        assertTrue("w follows the countdown: " + w, w > 0L && w < left);
        assertEquals(0, screen.stops);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, screen.stops);
        assertFalse(tracker.running);
        assertEquals(0L, tracker.prefs.u("w"));
        assertTrue(remaining.getText().toString().startsWith("0"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(2));
    }
}
