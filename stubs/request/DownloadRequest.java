// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package request;

import java.util.List;
import java.util.Map;

import listener.DownloadListener;
import listener.ProgressListener;
import priority.Priority;

/** One download: the URL, the file it goes to, its settings and who is told of its progress. */
public final class DownloadRequest {
    public String url;
    public String dirPath;
    public String fileName;
    public Map<String, List<String>> headers;
    public Priority priority;
    public int readTimeout;
    public int connectTimeout;
    public String userAgent;
    public ProgressListener progressListener;
    public DownloadListener downloadListener;
    public int downloadId;
    public int status;
    public int sequence;

    /** The shared settings' connect timeout, 20 s when none is set. */
    public static int defaultConnectTimeout() {
        int timeout = queue.DownloadSettings.INSTANCE.connectTimeout;
        return timeout != 0 ? timeout : 20000;
    }
}
