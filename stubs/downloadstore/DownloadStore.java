// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package downloadstore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The bytes written so far of each download under way, by id. */
public final class DownloadStore {
    public final Map<Integer, Long> written = new ConcurrentHashMap<>();
}
