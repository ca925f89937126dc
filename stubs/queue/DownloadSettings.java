// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package queue;

import downloadhttp.DownloadHttpClient;
import downloadstore.DownloadStore;

/** Settings shared by every download. */
public final class DownloadSettings {
    public static final DownloadSettings INSTANCE = new DownloadSettings();
    public int readTimeout;
    public int connectTimeout;
    public String userAgent;
    public DownloadHttpClient httpClient = new DownloadHttpClient();
    public DownloadStore store = new DownloadStore();
}
