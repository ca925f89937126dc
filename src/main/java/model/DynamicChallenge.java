package model;

/** A dynamic challenge the server asked for: the cookie to answer with, and what to show. */
public final class DynamicChallenge {
    public long expires;
    public String cookie;
    public final Info info = new Info();

    public static final class Info {
        public String challenge;
        public boolean echo;
        public boolean responseRequired;
    }
}
