// Stand-in for the file-download library the app uses (not served by a registry): a small working
// downloader with only the members the app calls.
package priority;

/** Priority of a queued download. */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
