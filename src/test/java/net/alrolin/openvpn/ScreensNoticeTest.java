package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import net.alrolin.openvpn.notification.NotificationAdmin;
import net.alrolin.openvpn.notification.NotificationList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import worldvpn.worldvpn.appvpn.R;

/** The notice screens as the popup menus open them, fed by the backend's notice data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNoticeTest {
    static final String NOTICE = "{\"update\":\"2026-12-02\",\"admin\":\"Maintenance tonight\","
            + "\"list\":[{\"title\":\"New server\",\"message\":\"sg-2 is up\",\"date\":\"2026-12-01\"}]}";
    ScreensBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void adminNoticeShowsAndRefreshClosesItsDialog() throws Exception {
        backend = new ScreensBackend("/notice", NOTICE);
        NotificationAdmin admin = Robolectric.buildActivity(NotificationAdmin.class).setup().get();
        TextView notice = admin.findViewById(R.id.notice_admin);
        assertTrue(ScreensBackend.waitFor(() -> notice.getText().toString().equals("Maintenance tonight")));
        assertEquals("Updated: 2026-12-02", ((TextView) admin.findViewById(R.id.notice_update)).getText().toString());
        admin.findViewById(R.id.notice_refresh).performClick();
        assertTrue(admin.loadingDialog.isShowing());
        assertTrue(ScreensBackend.waitFor(() -> !admin.loadingDialog.isShowing()));
        assertEquals(0, admin.prefs.getInt("last_update_admin_check", 0));
    }

    @Test
    public void listShowsOneRowPerNotice() throws Exception {
        backend = new ScreensBackend("/notice", NOTICE);
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        assertTrue(ScreensBackend.waitFor(() -> list.notices.size() == 1));
        assertEquals("2026-12-01  New server\nsg-2 is up", ((ListView) list.findViewById(R.id.notice_list)).getAdapter().getItem(0));
    }
}
