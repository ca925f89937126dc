package listener;

/** Told on the main thread when a download has finished or failed. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(String error);
}
