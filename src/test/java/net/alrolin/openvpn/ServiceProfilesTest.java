/*
 * Tests how the service handles profiles and proxies. Rename and delete are checked across the
 * imported and bundled profile tables and the stored credentials. A loopback HTTP proxy with Basic
 * authentication drives the credentials dialog, the reconnect and the saved proxy file. The events
 * are read from the listener that ServiceTestBase binds.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import storage.PreferenceStore;

import database.BundledProfileDatabase;
import database.ProfileDatabase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import model.ProxyList;
import model.VpnEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs with the CoreStandInShadowBuilder shadows installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class ServiceProfilesTest extends ServiceTestBase {
    /**
     * Builds the intent for an action that works on one named profile.
     */
    static Intent profileIntent(String action, String profile) {
        return new Intent(action).putExtra("WORLDVPN.PROFILE", profile);
    }

    @Test
    public void deleteAndRenameChangeTheRowsOfBothTables() throws Exception {
        // Puts the same profile into the bundled table as world.ovpn, next to office.ovpn from the
        // base class.
        BundledProfileDatabase bundled = new BundledProfileDatabase(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("title", "world.ovpn");
        row.put("message", profile);
        bundled.insertAll(Collections.singletonList(row));
        // Credentials saved for office, used to check that the rename drops them.
        prefs.putString(PreferenceStore.A("auth", "office"), "saved");
        ProfileDatabase imported = new ProfileDatabase(RuntimeEnvironment.getApplication());

        command(profileIntent("WORLDVPN.RENAME_PROFILE", "office").putExtra("WORLDVPN.NEW_PROFILE", "work"));
        // A rename also works on a bundled profile.
        command(profileIntent("WORLDVPN.RENAME_PROFILE", "world").putExtra("WORLDVPN.NEW_PROFILE", "earth"));
        assertNull(imported.read("office.ovpn"));
        assertEquals(profile, imported.read("work.ovpn"));
        assertEquals(profile, bundled.read("earth.ovpn"));
        // Renaming removes the credentials stored under the old name.
        assertNull(prefs.getStringOrNull(PreferenceStore.A("auth", "office")));
        assertEquals("work", events.get(0).message);

        // Deleting a bundled profile fails and its row stays, while the imported work profile is
        // deleted.
        command(profileIntent("WORLDVPN.DELETE_PROFILE", "earth"));
        command(profileIntent("WORLDVPN.DELETE_PROFILE", "work"));
        assertEquals(java.util.Arrays.asList("PROFILE_RENAME_SUCCESS", "PROFILE_RENAME_SUCCESS", "PROFILE_DELETE_FAILED",
                "PROFILE_DELETE_SUCCESS"), names());
        assertNull(imported.read("work.ovpn"));
        assertNotNull(bundled.read("earth.ovpn"));
        assertNull(service.getProfiles().findByTitle("work"));
        // After the delete, earth is listed first.
        assertEquals("earth", service.getProfiles().get(0).name);
    }

    // A loopback HTTP proxy that lets CONNECT through only with bob's credentials.
    static ServerSocket proxy() throws Exception {
        // Listens on a free loopback port with a backlog of 5.
        final ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        String auth = "Proxy-Authorization: Basic " + java.util.Base64.getEncoder().encodeToString("bob:pw".getBytes(StandardCharsets.UTF_8));
        new Thread(() -> {
            try {
                // Serves connections until the socket is closed. accept then throws, the catch
                // ends the thread, and this happens when each test closes the server.
                while (true) {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                    OutputStream out = s.getOutputStream();
                    // The request passes only if it carries the Basic header for bob:pw.
                    boolean ok = head.toString().contains(auth);
                    out.write((ok ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 407 Proxy Authentication Required\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // On a 200 the socket is left open, so the tunnel goes on through the proxy.
                    if (!ok) s.close();
                }
            } catch (Exception ignored) {
            }
        }).start();
        return server;
    }

    @Test
    public void proxyCredsAreAskedForThenReconnectAndAreRemembered() throws Exception {
        ServerSocket server = proxy();
        ProxyList.ProxyEntry corp = new ProxyList.ProxyEntry();
        corp.name = "corp";
        corp.host = "127.0.0.1";
        corp.port = String.valueOf(server.getLocalPort());
        service.proxyList.update(corp);
        service.proxyList.save();
        // The first connect has no proxy credentials, so the proxy answers 407.
        command(connectIntent("office", "alice", "secret").putExtra("WORLDVPN.PROXY_NAME", "corp")
                .putExtra("WORLDVPN.PROXY_ALLOW_CREDS_DIALOG", true));
        await("PROXY_NEED_CREDS");
        // The core stops after asking for credentials, and the reconnect comes later.
        await("CORE_THREAD_INACTIVE");

        // The service opened the credentials screen for this proxy.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenVPNProxyCreds.class.getName(), ask.getComponent().getClassName());
        assertEquals("corp", ask.getStringExtra("WORLDVPN.PROXY_NAME"));
        OpenVPNProxyCreds dialog = Robolectric.buildActivity(OpenVPNProxyCreds.class, ask).setup().get();
        dialog.usernameEdit.setText("bob");
        dialog.passwordEdit.setText("pw");
        // Remember makes the service save the credentials into the proxy file.
        dialog.rememberBox.setChecked(true);
        dialog.findViewById(worldvpn.worldvpn.appvpn.R.id.proxy_ok).performClick();

        events.clear();
        // The OK click started the service with the submit action, and delivering it reconnects
        // with bob's credentials.
        command(startedService("WORLDVPN.ACTION_SUBMIT_PROXY_CREDS"));
        VpnEvent connected = await("CONNECTED");
        assertTrue(connected.message, service.running);
        // The saved file is read back through the proxy list's own file store.
        String saved = service.proxyList.fileStore.readFile(service, "CustomProxy.json");
        assertTrue(saved, saved.contains("\"username\":\"bob\"") && saved.contains("\"remember_creds\":true"));
        server.close();
    }
}
