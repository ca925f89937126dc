package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;


import model.VpnEvent;

import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import worldvpn.worldvpn.appvpn.R;

/**
 * Runs with the CoreStandInShadowBuilder shadows installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class ServiceConnectTest extends ServiceTestBase {
    /**
     * A connect to the loopback server reaches the connected state. It also reports events and log
     * lines to the listener, shows a foreground notification, and counts the bytes the server
     * sends.
     */
    @Test
    public void connectReachesListenerLogAndNotification() throws Exception {
        command(connectIntent("office", "alice", "secret"));
        await("CONNECTED");
        assertTrue(service.running);
        assertEquals("office", service.activeProfile.name);
        assertEquals(R.string.connected, service.lastEvent.resId);
        // Only membership is checked, not the order or the number of events.
        assertTrue(names().toString(), names().containsAll(Arrays.asList("CORE_THREAD_ACTIVE", "RESOLVE", "CONNECTING", "CONNECTED")));
        assertTrue(log.toString(), log.toString().contains("World VPN START"));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("Connected", shadowOf(n).getContentText());
        // what the server sends on the transport moves the counters the main screen shows
        try (Socket remote = server.accept()) {
            remote.getOutputStream().write(new byte[5]);
            // The transport reads on its own thread, so this polls for up to 100 × 20 ms.
            for (int i = 0; i < 100 && service.vpnClient.transport_stats().getBytesIn() < 5; i++) Thread.sleep(20);
            assertEquals(5, service.vpnClient.transport_stats().getBytesIn());
        }
    }

    @Test
    public void connectWithNoSavedProfileNameStillConnects() throws Exception {
        // connectIntent stores the profile name, and removing it afterwards leaves only the
        // intent's extra to name the profile.
        Intent connect = connectIntent("office", "alice", "secret");
        prefs.remove("profile");
        command(connect);
        await("CONNECTED");
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void unreachableServerEndsInItsErrorNotConnected() throws Exception {
        // With the listener closed, the TCP connect can reach nothing.
        server.close();
        command(connectIntent("office", "alice", "secret"));
        await("CORE_THREAD_INACTIVE");
        assertFalse(names().toString(), names().contains("CONNECTED"));
        // The last event carries the timeout message.
        assertEquals(R.string.connection_timeout, service.lastEvent.resId);
        assertFalse(service.running);
    }

    @Test
    public void refusedConnectsReportWhyAndStartNothing() throws Exception {
        // This profile has no ca block, so it cannot be parsed.
        importProfile("broken.ovpn", "client\nremote h 1194\n");
        command(connectIntent("nowhere", "alice", "secret"));
        command(connectIntent("broken", "alice", "secret"));
        command(connectIntent("office", "", ""));
        // Each of the three refused connects gives exactly one event, in this order: an unknown
        // name, the broken profile, and empty credentials.
        assertEquals(Arrays.asList("PROFILE_NOT_FOUND", "CONFIG_FILE_PARSE_ERROR", "NEED_CREDS_ERROR"), names());
        assertEquals("nowhere", events.get(0).message);
        assertTrue(events.get(1).message, events.get(1).message.contains("<ca>"));
        assertFalse(service.running);
        // No connect ever got as far as the foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void disconnectStopsTheCoreAndWithStopTheService() throws Exception {
        command(connectIntent("office", "alice", "secret"));
        await("CONNECTED");
        // the notification's disconnect action opens OpenVPNDisconnect, which hands the intent on
        Robolectric.buildActivity(OpenVPNDisconnect.class).setup();
        Intent sent = startedService("WORLDVPN.DISCONNECT");
        // The extra defaults to true here, so false means it was set explicitly.
        assertFalse(sent.getBooleanExtra("WORLDVPN.STOP", true));
        command(sent);
        await("CORE_THREAD_INACTIVE");
        assertEquals(VpnEvent.VpnEventTransition.TO_DISCONNECTED, await("DISCONNECTED").transition);
        assertFalse(service.running);
        assertTrue(log.toString().contains("World VPN STOP"));
        assertTrue(shadowOf(service).isForegroundStopped());
        // A disconnect with STOP false ends the tunnel and the foreground state but keeps the
        // service alive. Only STOP true, sent next, makes it stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        command(new Intent("WORLDVPN.DISCONNECT").putExtra("WORLDVPN.STOP", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void networkLossPausesAndItsReturnResumes() throws Exception {
        command(connectIntent("office", "alice", "secret"));
        await("CONNECTED");
        // Clearing the events makes the CONNECTED awaited later one that comes after the resume.
        events.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        await("PAUSE");
        // The same action without noConnectivity reports that the network is back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("RESUME");
        await("CONNECTED");
        assertTrue(service.running);
    }

    @Test
    public void connectedWithoutRemainingTimeIsStopped() throws Exception {
        // "w" is the user's remaining time. With 0 the tunnel still connects, and then it is
        // stopped.
        prefs.putLong("w", 0L);
        command(connectIntent("office", "alice", "secret"));
        await("CONNECTED");
        await("CORE_THREAD_INACTIVE");
        assertFalse(service.running);
    }
}
