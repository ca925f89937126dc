package consent;

/**
 * Stand-in for the consent SDK's consent information. With no consent server, info.a() is 1
 * ("not required"), so no form is shown.
 */
public final class ConsentStatus {
    public final Info info = new Info();

    public static final class Info {
        public int status = 1;

        public int a() {
            return status;
        }
    }
}
