package dialog;

import app.vpn.ui.PayloadFailureToast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Error listener of the payload list request. The failure is shown only when the user asked for
 * the check (vpnStart); the silent check at start stays quiet.
 */
public final class PayloadErrorListener implements Response.ErrorListener {
    public final OpenVPNClient client;
    public final boolean vpnStart;

    public PayloadErrorListener(OpenVPNClient client, boolean vpnStart) {
        this.client = client;
        this.vpnStart = vpnStart;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (vpnStart) {
            client.runOnUiThread(new PayloadFailureToast(client));
        }
    }
}
