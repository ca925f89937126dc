package downloadstore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The bytes written so far of each download under way, by id. */
public final class DownloadStore {
    public final Map<Integer, Long> written = new ConcurrentHashMap<>();
}
