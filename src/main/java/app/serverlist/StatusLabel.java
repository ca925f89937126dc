/*
 * Caches one row's formatted device-count text and its display color.
 */
package app.serverlist;

public final class StatusLabel {
    public String text;
    public Integer color;

    public StatusLabel(String text, Integer color) {
        this.text = text;
        this.color = color;
    }
}
