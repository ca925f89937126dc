package net.alrolin.openvpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** A loopback responder for the screens' tests: one JSON answer per path, set as the backend address. */
public final class ScreensBackend {
    public final HttpServer server;

    public ScreensBackend(String... pathAndBody) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < pathAndBody.length; i += 2) {
            byte[] body = pathAndBody[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathAndBody[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.setProperty("worldvpn.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
