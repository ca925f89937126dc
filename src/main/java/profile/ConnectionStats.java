package profile;

/** Duration in seconds and tunnel byte counts, as the main screen shows them. */
public final class ConnectionStats {
    public int duration;
    public long bytesIn;
    public long bytesOut;
}
