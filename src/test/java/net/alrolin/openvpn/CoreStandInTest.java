package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.VpnService;
import android.os.Looper;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class CoreStandInTest {
  static final String PEM = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n";
  static final String PROFILE = "client\ndev tun\nproto tcp\nremote vpn.test 443\nauth-user-pass\n"
      + "static-challenge \"Enter PIN\" 1\nredirect-gateway def1\ndhcp-option DNS 10.8.0.1\n<ca>\n" + PEM + "</ca>\n";

  /** The callback side as OpenVPNService gives it: events in order, log lines, a real VpnService.Builder. */
  final class Service implements VpnClient.VpnClientCallback {
    final VpnService vpn = Robolectric.setupService(VpnService.class);
    final List<String> events = new ArrayList<>();
    boolean done;

    public synchronized void sendEvent(int type, String name, String msg) {
      events.add(type == 1 ? name + "!" : name);
      notifyAll();
    }

    public void logLine(String line) {
    }

    public VpnService.Builder newBuilder() {
      return vpn.new Builder();
    }

    public void done(ClientAPI_Status status) {
      done = true;
    }

    synchronized void await(String name, int count) throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      while (events.stream().filter(name::equals).count() < count && System.currentTimeMillis() < end) wait(100);
      assertTrue(name + " in " + events, events.stream().filter(name::equals).count() >= count);
    }
  }

  VpnClient start(Service s, String profile, String user, String pass, String response) {
    VpnClient client = new VpnClient();
    ClientAPI_Config c = new ClientAPI_Config();
    c.setContent(profile);
    assertFalse(client.eval_config(c).getError());
    ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();
    creds.setUsername(user);
    creds.setPassword(pass);
    creds.setResponse(response);
    assertFalse(client.provide_creds(creds).getError());
    client.callback = s;
    client.thread = new Thread(client, "OpenVPNClientThread");
    client.thread.start();
    return client;
  }

  @Test
  public void connectsPausesResumesAndStopsInOrder() throws Exception {
    Service s = new Service();
    VpnClient client = start(s, PROFILE, "user", "secret", "1234");
    s.await("CONNECTED", 1);
    client.pause("screen off");
    s.await("PAUSE", 1);
    client.resume();
    s.await("CONNECTED", 2);
    client.stop();
    client.thread.join(5000);
    assertEquals("[RESOLVE, WAIT, CONNECTING, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED, PAUSE, RESUME,"
        + " RESOLVE, WAIT, CONNECTING, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED, DISCONNECTED, CORE_THREAD_INACTIVE]",
        s.events.toString());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(s.done);
  }

  @Test
  public void sessionsTheProfileCannotCarryEndWithTheirError() throws Exception {
    String ca = "<ca>\n" + PEM + "</ca>\n";
    String key = "<key>\n-----BEGIN ENCRYPTED PRIVATE KEY-----\nMII\n-----END ENCRYPTED PRIVATE KEY-----\n</key>\n";
    String[][] cases = {
        {PROFILE, "AUTH_FAILED"}, // static challenge left unanswered
        {"remote h\n" + ca, "EPKI_ERROR"}, // external PKI without a chosen certificate
        {"remote h\n" + ca + "<cert>\n" + PEM + "</cert>\n" + key, "PEM_PASSWORD_FAIL"},
        {"remote h\ndev tap\n" + ca + "auth-user-pass\n", "TAP_NOT_SUPPORTED"},
    };
    for (String[] c : cases) {
      Service s = new Service();
      start(s, c[0], "user", "secret", null).thread.join(5000);
      assertEquals("[RESOLVE, WAIT, CONNECTING, " + c[1] + "!, DISCONNECTED, CORE_THREAD_INACTIVE]", s.events.toString());
    }
  }

  @Test
  public void httpProxyCarriesTheTransportAndAsksForCredentials() throws Exception {
    try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      String profile = "remote vpn.test 1194 udp\nhttp-proxy 127.0.0.1 " + proxy.getLocalPort()
          + "\nauth-user-pass\n<auth-user-pass>\nu\np\n</auth-user-pass>\n<ca>\n" + PEM + "</ca>\n";
      Service s = new Service();
      VpnClient client = start(s, profile, null, null, null);
      try (Socket a = proxy.accept()) {
        InputStream in = a.getInputStream();
        byte[] buf = new byte[256];
        String req = new String(buf, 0, in.read(buf), StandardCharsets.ISO_8859_1);
        assertTrue(req, req.startsWith("CONNECT vpn.test:1194 HTTP/1.1\r\n"));
        a.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\nabcd".getBytes(StandardCharsets.ISO_8859_1));
        s.await("CONNECTED", 1);
        long end = System.currentTimeMillis() + 5000;
        while (client.transport_stats().getBytesIn() < 23 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(23, client.transport_stats().getBytesIn());
        assertEquals(req.length(), client.transport_stats().getBytesOut());
      }
      // the proxy side closed: the core reconnects through the proxy, which now wants credentials
      try (Socket b = proxy.accept()) {
        b.getInputStream().read(new byte[256]);
        b.getOutputStream().write("HTTP/1.1 407 Proxy Authentication Required\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        client.thread.join(5000);
      }
      assertEquals("[RESOLVE, WAIT_PROXY, WAIT, CONNECTING, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED,"
          + " RECONNECTING, RESOLVE, WAIT_PROXY, PROXY_NEED_CREDS!, DISCONNECTED, CORE_THREAD_INACTIVE]", s.events.toString());
    }
  }
}
