// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import request.DownloadRequest;

/** The downloads under way, by id. */
public final class DownloadQueue {
    public static DownloadQueue instance;
    public final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    public final AtomicInteger sequence = new AtomicInteger();

    public static synchronized DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public static void initialize() {
        getInstance();
    }
}
