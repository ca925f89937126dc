package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import worldvpn.worldvpn.appvpn.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class ServiceConnectTest extends ServiceTestBase {
    @Test
    public void connectReachesListenerLogAndNotification() throws Exception {
        command(connectIntent("office", "alice", "secret"));
        await("CONNECTED");
        assertTrue(service.running);
        assertEquals("office", service.activeProfile.name);
        assertEquals(R.string.connected, events.get(events.size() - 1).resId);
        assertTrue(names().toString(), names().containsAll(java.util.Arrays.asList("CORE_THREAD_ACTIVE", "RESOLVE", "CONNECTING", "CONNECTED")));
        assertTrue(log.toString(), log.toString().contains("World VPN START"));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("Connected", shadowOf(n).getContentText());
    }
}
