/*
 * Checks the launcher screen. With no stored title it shows the default title, and with a stored
 * name_title it shows that instead. It counts down on the main looper and then starts
 * OpenVPNClient and finishes itself.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import storage.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen: stored or default title, the countdown, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSplashTest {
    @Test
    public void titleCountdownThenMainScreen() {
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("World VPN", plain.titleText.getText().toString());

        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("name_title", "My VPN");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("My VPN", splash.titleText.getText().toString());
        // After 1.5 seconds of looper time the timer shows 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("4", splash.timerText.getText().toString());
        // Four more seconds, 5.5 in all, takes the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
