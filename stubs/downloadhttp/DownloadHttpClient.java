// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package downloadhttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import request.DownloadRequest;

/** Opens a download's connection with its timeouts, user agent and headers. */
public final class DownloadHttpClient {
    public HttpURLConnection connect(DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setReadTimeout(request.readTimeout);
        connection.setConnectTimeout(request.connectTimeout);
        if (request.userAgent != null) {
            connection.addRequestProperty("User-Agent", request.userAgent);
        }
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        }
        return connection;
    }
}
