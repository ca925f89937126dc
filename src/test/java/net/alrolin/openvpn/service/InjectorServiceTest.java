/*
 * Runs InjectorService in SSL mode against a fake TLS server on loopback and checks the relay in
 * both directions. The test makes a throwaway self-signed key and serves it from a thread that
 * puts what arrives into a queue. It stores preferences that point the service's proxy at that
 * server, then acts as the core: a CONNECT to the service's local port must send the filled-in
 * payload, get a 200 once the server answers 101, and carry ping and pong across. tearDown frees
 * the port and the tunnel.
 */
package net.alrolin.openvpn.service;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import android.content.Intent;

import storage.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

/** SSL mode: the core's connection to 127.0.0.1:8989 reaches a fake TLS server on loopback (WS: InjectorConnectTest). */
@RunWith(RobolectricTestRunner.class)
public class InjectorServiceTest {
    InjectorService service;

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is cleared here; otherwise it would outlive this test.
        InjectorService.running = false;
        service.serverSocket.close();
        service.tunnel.stop();
    }

    static String read(InputStream in, int n) throws Exception {
        byte[] buf = new byte[n];
        // Loops because one read may return fewer than n bytes.
        for (int got = 0; got < n; ) got += in.read(buf, got, n - got);
        return new String(buf, ISO_8859_1);
    }

    @Test
    public void sslModeSendsPayloadOverTlsAndRelays() throws Exception {
        // A self-signed key for the fake server, made with the JDK's keytool.
        File store = File.createTempFile("injector", ".p12");
        // createTempFile only reserves a unique name; the empty file is removed so that keytool
        // writes a new keystore at that path.
        store.delete();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2").start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // The key is now held in memory, so the file is no longer needed.
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, which is later stored as the proxy port; the socket listens
        // on loopback only.
        final ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The fake server hands over the payload it receives, answers 101, then "pong" for "ping".
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(4);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                got.add(InjectorService.readHead(s.getInputStream()));
                s.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\n\r\n".getBytes(ISO_8859_1));
                got.add(read(s.getInputStream(), 4));
                s.getOutputStream().write("pong".getBytes(ISO_8859_1));
                // Blocks until the test closes its side, which keeps the connection open while the
                // pong is read.
                s.getInputStream().read();
            } catch (Exception e) {
                // The error text goes into the queue, so the assertion shows it instead of waiting
                // out the timeout.
                got.add("error " + e);
            }
        }).start();

        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putBoolean("switchPayloadState", true);
        prefs.putInt("selectedRadioButtonId", R.id.radioButtonSsl);
        // With [host_port] and [crlf] filled in, this becomes the request line asserted below,
        // where the host and port come from the core's CONNECT.
        prefs.setPayload("GET wss://[host_port]/ HTTP/1.1[crlf][crlf]");
        prefs.setProxyHost("127.0.0.1");
        prefs.setProxyPort(String.valueOf(server.getLocalPort()));
        prefs.setServerHost("vpn.example");
        service = Robolectric.buildService(InjectorService.class, new Intent("START")).create().startCommand(0, 1).get();
        // Waits at most 50 × 100 ms = 5 s for the service to report that it is listening.
        for (int i = 0; i < 50 && !InjectorService.isRunning; i++) Thread.sleep(100);
        Socket core = new Socket("127.0.0.1", InjectorService.PORT);
        // Reads on the core's side fail after 10 s instead of hanging.
        core.setSoTimeout(10000);
        core.getOutputStream().write("CONNECT vpn.example:1194 HTTP/1.1\r\nHost: vpn.example:1194\r\n\r\n".getBytes(ISO_8859_1));
        assertEquals("GET wss://vpn.example:1194/ HTTP/1.1\r\n\r\n", got.poll(10, TimeUnit.SECONDS));
        // The core gets 200 only after the upstream server has answered 101.
        assertTrue(InjectorService.readHead(core.getInputStream()).startsWith("HTTP/1.1 200"));
        core.getOutputStream().write("ping".getBytes(ISO_8859_1));
        assertEquals("ping", got.poll(10, TimeUnit.SECONDS));
        assertEquals("pong", read(core.getInputStream(), 4));
        core.close();
        server.close();
    }
}
