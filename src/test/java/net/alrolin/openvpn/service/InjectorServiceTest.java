package net.alrolin.openvpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.internal.measurement.r2_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import worldvpn.worldvpn.appvpn.R;

/** The core's proxy connection to 127.0.0.1:8989 reaches a fake payload proxy / server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class InjectorServiceTest {
    InjectorService service;

    @After
    public void tearDown() throws Exception {
        InjectorService.running = false;
        if (service != null && service.serverSocket != null) service.serverSocket.close();
        if (service != null && service.tunnel != null) service.tunnel.stop();
    }

    /** A fake proxy/server: hands over the payload head it receives, answers 101, then echoes "pong" for "ping". */
    static BlockingQueue<String> serve(final ServerSocket server) {
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(4);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                got.add(InjectorService.readHead(s.getInputStream()));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 101 Switching Protocols\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                byte[] buf = new byte[4];
                InputStream in = s.getInputStream();
                int n = 0;
                while (n < 4) n += in.read(buf, n, 4 - n);
                got.add(new String(buf, StandardCharsets.ISO_8859_1));
                out.write("pong".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                in.read();
            } catch (Exception e) {
                got.add("error " + e);
            }
        }).start();
        return got;
    }

    /** Connects as the core does, checks the payload the fake end received and the relay both ways. */
    void connectThroughInjector(BlockingQueue<String> got, String expectedPayload) throws Exception {
        service = Robolectric.buildService(InjectorService.class, new Intent("START")).create().startCommand(0, 1).get();
        Socket core = null;
        for (int i = 0; i < 50 && core == null; i++) {
            try {
                core = new Socket("127.0.0.1", InjectorService.PORT);
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        core.setSoTimeout(10000);
        core.getOutputStream().write("CONNECT vpn.example:1194 HTTP/1.1\r\nHost: vpn.example:1194\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(expectedPayload, got.poll(10, TimeUnit.SECONDS));
        assertTrue(InjectorService.readHead(core.getInputStream()).startsWith("HTTP/1.1 200"));
        core.getOutputStream().write("ping".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("ping", got.poll(10, TimeUnit.SECONDS));
        byte[] buf = new byte[4];
        int n = 0;
        while (n < 4) n += core.getInputStream().read(buf, n, 4 - n);
        assertEquals("pong", new String(buf, StandardCharsets.ISO_8859_1));
        core.close();
    }

    @Test
    public void wsModeSendsPayloadToProxyAndRelays() throws Exception {
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        r2_2 prefs = new r2_2(RuntimeEnvironment.getApplication());
        prefs.putBoolean("switchPayloadState", false);
        prefs.putString("payloadType", "ws");
        prefs.setPayload("GET /[port] HTTP/1.1[crlf]Host: [host][crlf]Upgrade: websocket[crlf][crlf]");
        prefs.setProxyHost("127.0.0.1");
        prefs.setProxyPort(String.valueOf(proxy.getLocalPort()));
        prefs.setServerHost("vpn.example");
        connectThroughInjector(serve(proxy), "GET /1194 HTTP/1.1\r\nHost: vpn.example\r\nUpgrade: websocket\r\n\r\n");
        proxy.close();
    }

    @Test
    public void sslModeSendsPayloadOverTlsAndRelays() throws Exception {
        // A self-signed key for the fake server, made with the JDK's keytool.
        File store = File.createTempFile("injector", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());

        r2_2 prefs = new r2_2(RuntimeEnvironment.getApplication());
        prefs.putBoolean("switchPayloadState", true);
        prefs.putInt("selectedRadioButtonId", R.id.radioButtonSsl);
        prefs.setPayload("GET wss://[host_port]/ HTTP/1.1[crlf][crlf]");
        prefs.setProxyHost("127.0.0.1");
        prefs.setProxyPort(String.valueOf(server.getLocalPort()));
        prefs.setServerHost("vpn.example");
        connectThroughInjector(serve(server), "GET wss://vpn.example:1194/ HTTP/1.1\r\n\r\n");
        server.close();
        store.delete();
    }
}
