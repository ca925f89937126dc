package net.alrolin.openvpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for the screens' tests, on a free loopback port and set as the backend
 * address. It serves a copy of stubs/backend-data where a test may replace a file (null removes it).
 */
public final class ScreensBackend {
    public final BackendServer server;

    public ScreensBackend(String... fileAndText) throws Exception {
        File dir = Files.createTempDirectory("screens-backend").toFile();
        for (File file : new File("stubs/backend-data").listFiles(File::isFile))
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        for (int i = 0; i < fileAndText.length; i += 2) {
            File file = new File(dir, fileAndText[i]);
            if (fileAndText[i + 1] == null) file.delete();
            else Files.write(file.toPath(), fileAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        server = new BackendServer(0, dir);
        System.setProperty("worldvpn.backend", "http://127.0.0.1:" + server.port());
    }

    public void stop() {
        server.stop();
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
