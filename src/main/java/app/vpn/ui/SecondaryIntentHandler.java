package app.vpn.ui;

import android.content.Intent;

import net.alrolin.openvpn.OpenVPNClient;

public final class SecondaryIntentHandler implements ma.l_2 {
    public final OpenVPNClient client;

    @Override
    public final Object k(Object o) {
        OpenVPNClient client = this.client;
        Intent intent = (Intent) o;
        client.intentLauncher.a(intent);
        return null;
    }

    public SecondaryIntentHandler(OpenVPNClient client) {
        this.client = client;
    }
}
