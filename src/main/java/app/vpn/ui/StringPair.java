/*
 * Mutable holder for two strings; both fields are public, may be reassigned, and may be null.
 */
package app.vpn.ui;

public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
