package net.alrolin.openvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import storage.PreferenceStore;

import database.ProfileDatabase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import model.EventListener;

import net.alrolin.openvpn.service.InjectorService;
import model.LogEntry;
import model.VpnEvent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service as the app starts it, a listener bound the way the screens bind, and a profile stored as an import stores it. */
public abstract class ServiceTestBase {
    static final String PEM = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n";

    // The server the profile names: a loopback listener, which the core's TCP transport reaches.
    ServerSocket server;
    String profile;
    ServiceController<OpenVPNService> controller;
    OpenVPNService service;
    PreferenceStore prefs;
    final List<VpnEvent> events = new ArrayList<>();
    final List<String> log = new ArrayList<>();

    final EventListener listener = new EventListener() {
        public void event(VpnEvent ev) { events.add(ev); }
        public void log(LogEntry entry) { log.add(entry.text); }
        public PendingIntent get_configure_intent(int requestCode) { return null; }
    };

    static String profileOn(int port) {
        return "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + port + "\nauth-user-pass\n<ca>\n" + PEM + "</ca>\n";
    }

    @Before
    public void startService() throws IOException {
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // one hour left of the user's time, within BuildInfo.max()
        prefs.putLong("w", 3600000L);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        profile = profileOn(server.getLocalPort());
        importProfile("office.ovpn", profile);
        // bindService reaches the real InjectorService's binder, as on a device
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), InjectorService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), InjectorService.class), injector.binder);
        controller = Robolectric.buildService(OpenVPNService.class).create();
        service = controller.get();
        service.mcallback.add(listener);
    }

    @After
    public void stopService() throws IOException {
        service.stopTunnel();
        idle();
        server.close();
    }

    static void importProfile(String title, String text) {
        new ProfileDatabase(RuntimeEnvironment.getApplication())
                .save(title, Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }

    // The intent OpenVPNClient sends to connect a profile (it stores the profile's name first).
    Intent connectIntent(String profile, String user, String password) {
        prefs.putString("profile", profile);
        return new Intent(RuntimeEnvironment.getApplication(), OpenVPNService.class).setAction("WORLDVPN.CONNECT")
                .putExtra("WORLDVPN.PROFILE", profile).putExtra("WORLDVPN.GUI_VERSION", "test")
                .putExtra("WORLDVPN.USERNAME", user).putExtra("WORLDVPN.PASSWORD", password);
    }

    void command(Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
        idle();
    }

    // The next intent a screen started the service with, skipping other starts.
    static Intent startedService(String action) {
        Intent sent;
        do sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sent != null && !action.equals(sent.getAction()));
        return sent;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (VpnEvent ev : new ArrayList<>(events)) names.add(ev.name);
        return names;
    }

    // Runs the main looper until the listener got the event (the core thread posts to it).
    VpnEvent await(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            for (VpnEvent ev : new ArrayList<>(events)) if (ev.name.equals(name)) return ev;
            Thread.sleep(50);
        }
        assertTrue(name + " not in " + names(), false);
        return null;
    }
}
