// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package queue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import downloader.DownloadCore;
import request.DownloadRequest;

/**
 * Downloads a request's URL into a temporary file beside the target, renames it to the target when
 * done, and tells the request's listeners on the main thread.
 */
public final class DownloadRunnable implements Runnable {
    public final DownloadRequest request;

    public DownloadRunnable(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        DownloadRequest request = this.request;
        DownloadSettings settings = DownloadSettings.INSTANCE;
        Executor mainThread = DownloadCore.getInstance().executors.mainThread;
        File target = new File(request.dirPath, request.fileName);
        File temp = new File(request.dirPath, request.fileName + ".temp");
        try {
            if (request.userAgent == null) request.userAgent = settings.userAgent;
            HttpURLConnection connection = settings.httpClient.connect(request);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + request.url);
            }
            long total = connection.getContentLengthLong();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                // Unlike the real download library, this stub never checks request.status inside
                // the copy loop, so a download started here cannot be paused or cancelled midway;
                // it runs until the stream ends or an I/O error occurs.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    settings.store.written.put(request.downloadId, written);
                    if (request.progressListener != null) {
                        long done = written;
                        mainThread.execute(() -> request.progressListener.onProgress(done, total));
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            if (request.downloadListener != null) mainThread.execute(request.downloadListener::onDownloadComplete);
        } catch (IOException e) {
            temp.delete();
            if (request.downloadListener != null) mainThread.execute(() -> request.downloadListener.onError(e.toString()));
        } finally {
            settings.store.written.remove(request.downloadId);
            DownloadQueue.getInstance().requests.remove(request.downloadId);
        }
    }
}
