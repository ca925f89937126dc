// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package listener;

/** Told on the main thread when a download has finished or failed. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(String error);
}
