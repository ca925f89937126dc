// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads of the downloader: downloads run in the background, listeners on the main thread. */
public final class DownloadCore {
    public static DownloadCore instance;
    public final Threads executors = new Threads();

    public static synchronized DownloadCore getInstance() {
        if (instance == null) {
            instance = new DownloadCore();
        }
        return instance;
    }

    public static final class Threads {
        public final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
        public final Executor mainThread = new Handler(Looper.getMainLooper())::post;
    }
}
