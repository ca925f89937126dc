package app.vpn.ui;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Wraps refreshing the payload views and then calling checkPayloadUpdates(false), so both can be
 * posted to an executor.
 */
public final class ConnectRunnable implements Runnable {
    public final OpenVPNClient client;

    public ConnectRunnable(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        this.client.setupPayloadSwitch();
        this.client.checkPayloadUpdates(false);
    }
}
