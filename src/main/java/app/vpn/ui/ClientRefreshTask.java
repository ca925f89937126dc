/*
 * Repeats once per second: each run calls updateStats on the client and then reposts itself to
 * uiHandler, so it keeps going until it is removed from that handler.
 */
package app.vpn.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class ClientRefreshTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        OpenVPNClient client = this.client;

        client.updateStats();
        client.uiHandler.postDelayed(this, 1000);
    }

    public ClientRefreshTask(final OpenVPNClient t) {
        super();
        this.client = t;
    }
}
