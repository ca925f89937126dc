/*
 * Passes each Volley string response unchanged, together with the client given at construction, to
 * OpenVPNClient.showUpdateMessage; the mode is only stored.
 */
package misc;

import com.android.volley.Response;

import net.alrolin.openvpn.OpenVPNClient;

/** Answer of the payload-version request: OpenVPNClient.showUpdateMessage reads the JSON text. */
public final class ConfigHolder implements Response.Listener<String> {
    public final int mode;
    public final OpenVPNClient client;

    public ConfigHolder(int mode, OpenVPNClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onResponse(String response) {
        OpenVPNClient.showUpdateMessage(client, response);
    }
}
