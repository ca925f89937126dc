/*
 * Pairs a server's display name with the host used for status lookups.
 */
package app.serverlist;

public final class ServerEntry {
    public String name, host;

    public ServerEntry(String name, String host) {
        this.name = name;
        this.host = host;
    }
}
