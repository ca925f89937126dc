/*
 * Mutable pair of a server name, which also picks its flag, and its device count.
 */
package app.server;

public final class ServerItem {
    public String name;
    public int deviceCount;

    public ServerItem(String name, int deviceCount) {
        this.name = name;
        this.deviceCount = deviceCount;
    }
}
