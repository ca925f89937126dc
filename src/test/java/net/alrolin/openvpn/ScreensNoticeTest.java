/*
 * Opens the admin notice screen against the local backend and checks that it shows the notice text
 * and its update date. It then checks that a refresh shows a loading dialog, closes it once the
 * answer arrives, and leaves the stored check counter at zero.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.alrolin.openvpn.notification.NotificationAdmin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import worldvpn.worldvpn.appvpn.R;

/** The admin notice screen as the popup menu opens it, fed by the backend's notice data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNoticeTest {
    ScreensBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void adminNoticeShowsAndRefreshClosesItsDialog() throws Exception {
        backend = new ScreensBackend();
        NotificationAdmin admin = Robolectric.buildActivity(NotificationAdmin.class).setup().get();
        TextView notice = admin.findViewById(R.id.notice_admin);
        // The text arrives from another thread, so the test polls the main looper until it is set.
        assertTrue(ScreensBackend.waitFor(() -> notice.getText().toString().equals("Servers in Japan are back online.")));
        assertEquals("Updated: 2026-12-01", ((TextView) admin.findViewById(R.id.notice_update)).getText().toString());
        admin.findViewById(R.id.notice_refresh).performClick();
        // The dialog is already showing right after the click, before any answer has come back.
        assertTrue(admin.loadingDialog.isShowing());
        assertTrue(ScreensBackend.waitFor(() -> !admin.loadingDialog.isShowing()));
        // The key is read from the screen's own store, and it stays zero after the refresh.
        assertEquals(0, admin.prefs.getInt("last_update_admin_check", 0));
    }
}
