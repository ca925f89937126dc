// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package listener;

/** Told on the main thread of the bytes a download has written so far (total is -1 when unknown). */
public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes);
}
