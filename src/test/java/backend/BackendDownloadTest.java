package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import listener.DownloadListener;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import downloader.DownloadCore;
import priority.Priority;
import queue.DownloadRunnable;
import request.DownloadRequest;

/**
 * A listed profile zip downloaded by the app's downloader (as OpenVPNClient.downloadProfile queues
 * it) and unpacked with the listed password into the files folder (as UpdateInstaller does).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendDownloadTest {
    BackendServer server;
    File dir;
    boolean done;
    String error;
    long progress;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0, new File("stubs/backend-data"));
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    File download(String url) throws Exception {
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.dirPath = dir.getPath();
        request.fileName = "world.zip";
        request.priority = Priority.MEDIUM;
        request.readTimeout = 20000;
        request.connectTimeout = DownloadRequest.defaultConnectTimeout();
        request.progressListener = (current, total) -> progress = current;
        request.downloadListener = new DownloadListener() {
            public void onDownloadComplete() {
                done = true;
            }

            public void onError(String message) {
                error = message;
            }
        };
        DownloadCore.getInstance().executors.downloadExecutor.submit(new DownloadRunnable(request));
        long end = System.currentTimeMillis() + 10000;
        while (!done && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new File(dir, "world.zip");
    }

    @Test
    public void zipDownloadsAndUnpacksWithThePassword() throws Exception {
        File zip = download("http://127.0.0.1:" + server.port() + "/zip/world.zip");
        assertTrue(done);
        assertEquals(zip.length(), progress);
        ZipFile profiles = new ZipFile(zip);
        assertTrue(profiles.isValidZipFile());
        profiles.setPassword("world-profiles".toCharArray());
        for (FileHeader entry : profiles.getFileHeaders()) {
            profiles.extractFile(entry, dir.getAbsolutePath());
        }
        File japan = new File(dir, "res_file/Japan.ovpn");
        assertEquals(new String(Files.readAllBytes(new File("stubs/backend-data/profiles/world/Japan.ovpn").toPath())),
                new String(Files.readAllBytes(japan.toPath())));
        assertEquals(2, new File(dir, "res_file").list().length);
    }

    @Test
    public void wrongPasswordFailsToUnpack() throws Exception {
        ZipFile profiles = new ZipFile(download("http://127.0.0.1:" + server.port() + "/zip/world.zip"));
        profiles.setPassword("other".toCharArray());
        try {
            profiles.extractFile(profiles.getFileHeaders().get(0), dir.getAbsolutePath());
            fail("unpacked with a wrong password");
        } catch (ZipException expected) {
            assertEquals(ZipException.Type.WRONG_PASSWORD, expected.getType());
        }
    }

    @Test
    public void failedDownloadReportsAndLeavesNoFile() throws Exception {
        File zip = download("http://127.0.0.1:" + server.port() + "/zip/missing.zip");
        assertFalse(done);
        assertTrue(error, error.contains("404"));
        assertFalse(zip.exists());
        assertFalse(new File(dir, "world.zip.temp").exists());
    }

    @Test
    public void noServerReportsTheConnectionError() throws Exception {
        server.stop();
        download("http://127.0.0.1:" + server.port() + "/zip/world.zip");
        assertFalse(done);
        assertTrue(error, error.contains("Connect"));
    }
}
