package dialog;

import app.vpn.ui.PayloadFailureToast;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Error listener of the payload list request. The failure is shown only when the user asked for
 * the check (vpnStart); the silent check at start stays quiet.
 */
public final class PayloadErrorListener implements o2.p_2.a_2 {
    public final OpenVPNClient client;
    public final boolean vpnStart;

    public PayloadErrorListener(OpenVPNClient client, boolean vpnStart) {
        this.client = client;
        this.vpnStart = vpnStart;
    }

    @Override
    public final void a(o2.t_2 error) {
        if (vpnStart) {
            client.runOnUiThread(new PayloadFailureToast(client));
        }
    }
}
