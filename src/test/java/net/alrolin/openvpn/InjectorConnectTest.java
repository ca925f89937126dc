/*
 * Tests of a connect with the custom payload switched on. Preferences written through
 * ServiceTestBase's prefs choose a WS or SSL payload, command runs a connect Intent, and the
 * checks look at a loopback listener acting as the payload's proxy, the core's transport byte
 * count and the recorded service starts. The WS test hands the injector its START by hand before
 * connecting.
 */
package net.alrolin.openvpn;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.alrolin.openvpn.service.InjectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** A connect with the custom payload goes through the injector on 127.0.0.1:8989 to the payload's proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class InjectorConnectTest extends ServiceTestBase {
    /**
     * True when any recorded service start, whatever its target, carried the START action; the
     * record keeps every call, so earlier starts count too.
     */
    boolean askedToStartInjector() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(i -> "START".equals(i.getAction()));
    }

    @Test
    public void wsPayloadReachesProxyAndDisconnectStopsInjector() throws Exception {
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        prefs.putBoolean("switchPayloadState", true);
        prefs.putInt("selectedRadioButtonId", R.id.radioButtonWs);
        prefs.putString("payload_ws", "GET / HTTP/1.1[crlf]Host: [host][crlf][crlf]");
        prefs.putString("proxy_ws", "127.0.0.1");
        prefs.putString("port_ws", String.valueOf(proxy.getLocalPort()));
        idle();
        // Robolectric only records startService, so the injector gets its START here, before the core connects.
        service.injectorService.onStartCommand(new Intent("START"), 0, 1);
        command(connectIntent("office.ovpn", "user", "pass"));
        assertTrue(askedToStartInjector());

        proxy.setSoTimeout(10000);
        // accept waits at most ten seconds for the injector to dial the proxy port; readHead then
        // returns the forwarded request head.
        Socket remote = proxy.accept();
        assertEquals("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n", InjectorService.readHead(remote.getInputStream()));
        // The 101 reply completes the handshake, and the text after the blank line is the first
        // data sent down the tunnel.
        remote.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\n\r\nserver bytes".getBytes(ISO_8859_1));
        await("CONNECTED");
        // The injector's 39-byte "200 Connection established" head, then the server's 12 bytes.
        for (int i = 0; i < 100 && service.vpnClient.transport_stats().getBytesIn() < 51; i++) Thread.sleep(20);
        assertEquals(51, service.vpnClient.transport_stats().getBytesIn());
        assertTrue(log.toString(), log.toString().contains("InjectorService Started"));

        // After DISCONNECT the injector's static running flag is false, and a read on the proxy
        // side returns -1, so the forwarded socket has been closed.
        command(new Intent(RuntimeEnvironment.getApplication(), OpenVPNService.class).setAction("WORLDVPN.DISCONNECT"));
        assertFalse(InjectorService.running);
        remote.setSoTimeout(10000);
        assertEquals(-1, remote.getInputStream().read());
        proxy.close();
    }

    @Test
    public void missingSslPayloadStopsTheConnect() {
        // The SSL payload is chosen but none is stored, so the connect is refused with a toast,
        // the service is left not running and no START is recorded.
        prefs.putBoolean("switchPayloadState", true);
        prefs.putInt("selectedRadioButtonId", R.id.radioButtonSsl);
        command(connectIntent("office.ovpn", "user", "pass"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payload_ssl_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(service.running);
        assertFalse(askedToStartInjector());
    }
}
