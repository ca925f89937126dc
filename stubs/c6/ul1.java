package c6;

/** Stand-in for an ads SDK internal value that BannerSetupTask reads and does not use. */
public final class ul1 {
}
