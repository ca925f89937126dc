package net.alrolin.openvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import storage.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import worldvpn.worldvpn.appvpn.R;

/**
 * The app's local payload proxy. OpenVPNService rewrites the profile to "http-proxy 127.0.0.1 8989"
 * and starts this service with the action "START". The core's proxy request arrives on
 * serverSocket; the injector connects to proxyHost:proxyPort (the payload's proxy in WS mode, the
 * VPN server over TLS in SSL mode), sends the payload with its placeholders filled, answers the core
 * with "200 Connection established" and relays bytes both ways until it is torn down
 * (BackgroundTask's default mode closes every socket below).
 */
public class InjectorService extends Service {
    public static final int PORT = 8989;

    /** Set while the service is started; OpenVPNService.stopInjector clears it. */
    public static boolean running = false;
    /** Set while the accept loop is listening on PORT. */
    public static boolean isRunning = false;
    /** 1 while started, 0 once stopped. */
    public int status = 0;
    public InjectorCallback mcallback;
    public final InjectorBinder binder = new InjectorBinder();

    public ServerSocket serverSocket;
    /** The core's connection to 127.0.0.1:8989. */
    public Socket localSocket;
    /** The plain TCP connection to proxyHost:proxyPort. */
    public Socket proxySocket;
    /** The socket the payload and the relayed bytes go through: proxySocket, or TLS over it. */
    public Socket remoteSocket;
    public Thread workerThread;
    public Connection connection;
    public Tunnel tunnel;

    // The settings of the current connect, which OpenVPNService stored (see loadSettings).
    public String payload = "";
    public String proxyHost = "";
    public String proxyPort = "";
    public String serverHost = "";
    public boolean ssl;

    /** Injector log lines reach OpenVPNService's log through this. */
    public interface InjectorCallback {
        void logLine(String line);
    }

    public final class InjectorBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "START".equals(intent.getAction()) && !running) {
            running = true;
            status = 1;
            addLog("InjectorService Started");
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
            workerThread.start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Reads what OpenVPNService stored for the current connect. It runs for each core connection,
     * so a connect that rewrites the settings while the injector runs is followed.
     */
    public void loadSettings() {
        PreferenceStore prefs = new PreferenceStore(this);
        payload = prefs.getPayload();
        proxyHost = prefs.getProxyHost();
        proxyPort = prefs.getProxyPort();
        serverHost = prefs.getServerHost();
        // The same choice OpenVPNService made: the custom payload's radio button when the payload
        // switch is on, else the type of the payload picked from the list.
        ssl = prefs.getBoolean("switchPayloadState")
                ? prefs.getInt("selectedRadioButtonId", R.id.radioButtonWs) == R.id.radioButtonSsl
                : "ssl".equals(prefs.getString("payloadType", ""));
    }

    /** Log lines go to the callback on the main thread, where OpenVPNService keeps its log. */
    public void addLog(final String line) {
        Log.d("InjectorService", line);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mcallback != null) {
                    mcallback.logLine(line);
                }
            }
        });
    }

    /** Takes one core connection at a time; a new one (the core's proxy retry) replaces the last. */
    public void acceptLoop() {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", PORT));
            serverSocket = server;
            isRunning = true;
            while (running) {
                Socket client = server.accept();
                if (tunnel != null) {
                    tunnel.stop();
                }
                localSocket = client;
                connection = new Connection(client);
                connection.run();
            }
        } catch (IOException e) {
            if (running) {
                addLog("Injector: " + e);
            }
        }
        isRunning = false;
    }

    /** Fills the placeholders that payloads use. */
    public static String fillPayload(String payload, String host, String port) {
        return payload.replace("[crlf]", "\r\n").replace("[cr]", "\r").replace("[lf]", "\n")
                .replace("[host_port]", host + ":" + port)
                .replace("[host]", host).replace("[port]", port);
    }

    /** Reads a request or response head up to its blank line. */
    public static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                break;
            }
        }
        return head.toString();
    }

    /** The handshake of one core connection; it hands the two sockets on to a Tunnel. */
    public final class Connection implements Runnable {
        public final Socket client;

        public Connection(Socket client) {
            this.client = client;
        }

        @Override
        public void run() {
            try {
                loadSettings();
                // "CONNECT host:port HTTP/1.0": the port fills [port].
                String request = readHead(client.getInputStream());
                String target = request.split(" ")[1];
                String port = target.substring(target.lastIndexOf(':') + 1);
                String host = serverHost.isEmpty() ? target.substring(0, target.lastIndexOf(':')) : serverHost;

                Socket out = new Socket();
                out.connect(new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort.trim())), 10000);
                proxySocket = out;
                Socket remote = out;
                if (ssl) {
                    // The outer TLS only carries the payload past the network; the tunnel inside has
                    // OpenVPN's own TLS, so the server's (often self-signed) certificate is not checked.
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{new TrustAll()}, new SecureRandom());
                    SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(out, proxyHost, out.getPort(), true);
                    tls.startHandshake();
                    remote = tls;
                }
                remoteSocket = remote;
                OutputStream remoteOut = remote.getOutputStream();
                remoteOut.write(fillPayload(payload, host, port).getBytes(StandardCharsets.ISO_8859_1));
                remoteOut.flush();
                addLog("Payload sent to " + proxyHost + ":" + proxyPort);
                String response = readHead(remote.getInputStream());
                addLog("Response: " + response.split("\r\n")[0]);

                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                tunnel = new Tunnel(client, remote);
            } catch (Exception e) {
                addLog("Injector: " + e);
                disconnect();
            }
        }

        public void disconnect() {
            close(client);
            close(remoteSocket);
            close(proxySocket);
        }
    }

    /** Relays bytes both ways between the core and the remote until either side ends or stop(). */
    public static final class Tunnel {
        public final Socket a;
        public final Socket b;

        public Tunnel(Socket a, Socket b) {
            this.a = a;
            this.b = b;
            pump(a, b);
            pump(b, a);
        }

        public void pump(final Socket from, final Socket to) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[16384];
                    try {
                        InputStream in = from.getInputStream();
                        OutputStream out = to.getOutputStream();
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException ignored) {
                    }
                    stop();
                }
            }).start();
        }

        public void stop() {
            close(a);
            close(b);
        }
    }

    public static final class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
