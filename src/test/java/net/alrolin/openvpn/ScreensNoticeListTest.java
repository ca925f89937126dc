/*
 * Opens the notice list against the local backend with its default stub data and checks that each
 * notice becomes one row. The notices arrive on another thread, so the test waits on the main
 * looper until both are there.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import net.alrolin.openvpn.notification.NotificationList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import worldvpn.worldvpn.appvpn.R;

/** The notice list as the popup list opens it: one row per notice of the backend. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNoticeListTest {
    ScreensBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void listShowsOneRowPerNotice() throws Exception {
        backend = new ScreensBackend();
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        // The stub data holds two notices.
        assertTrue(ScreensBackend.waitFor(() -> list.notices.size() == 2));
        // A row is the date, two spaces, the title, a line break, and then the text.
        assertEquals("2026-11-28  Maintenance\nSingapore servers restart at 02:00.", ((ListView) list.findViewById(R.id.notice_list)).getAdapter().getItem(0));
    }
}
