package config;

/**
 * The app's fixed settings: the backend addresses, the preference keys and default ids of the ad
 * units, and the time values of the remaining-time countdown (milliseconds).
 */
public final class AppConfig {
    /**
     * The backend's address is a setting: the system property "worldvpn.backend", else the backend
     * stand-in on this machine.
     */
    public static String server() {
        return System.getProperty("worldvpn.backend", "http://127.0.0.1:8787");
    }

    public static String ViewFile() {
        return server() + "/files";
    }

    public static String payloadUrl() {
        return server() + "/payload";
    }

    public static String ViewApp() {
        return server() + "/app";
    }

    public static String CheckTotal() {
        return server() + "/online";
    }

    public static String app_id() {
        return "app_id";
    }

    public static String app_id_value() {
        return "ca-app-pub-3940256099942544~3347511713";
    }

    public static String banner() {
        return "banner";
    }

    public static String banner_value() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String banner_value_true() {
        return banner_value();
    }

    public static String mInterestitials() {
        return "interstitial";
    }

    public static String mInterestitials_value_true() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    public static String reward() {
        return "reward";
    }

    public static String reward_value() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    public static String reward_value_true() {
        return reward_value();
    }

    /**
     * Remaining time at or under which the start bonus is granted: TimeTracker.getRemaining() gives
     * it only before the first start, when no end time was ever stored, so the bonus is a first-start
     * bonus and an expired user stays at 0.
     */
    public static long no_time() {
        return -1L;
    }

    /** The start bonus. */
    public static long bonus() {
        return 30L * 60L * 1000L;
    }

    /** The time that the "time started" notification tells of. */
    public static long timeless() {
        return bonus();
    }

    /** One reward unit (the stored reward is in hours). */
    public static long type() {
        return 60L * 60L * 1000L;
    }
}
