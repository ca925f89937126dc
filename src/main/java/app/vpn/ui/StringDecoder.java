package app.vpn.ui;

/**
 * Undoes the hiding of values that the backend sends. The backend stand-in serves plain values, so
 * they are handed on as they are.
 */
public final class StringDecoder {
    public static String decode(String value) {
        return value;
    }
}
