package net.alrolin.openvpn;

import android.app.Dialog;
import android.view.View;

import app.vpn.ui.UpdateVersionClick;

import org.json.JSONObject;

/**
 * Confirm button of the payload-update dialog: stores the downloaded payload list as "newPayload"
 * (loadPayloads reads its "payload" array), then UpdateVersionClick stores the version and closes
 * the dialog.
 */
public final class UpdatePayloadListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final Dialog dialog;
    public final String version;
    public final JSONObject payload;

    public UpdatePayloadListener(OpenVPNClient client, Dialog dialog, String version, JSONObject payload) {
        this.client = client;
        this.dialog = dialog;
        this.version = version;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        client.prefs.K("newPayload", payload.toString());
        new UpdateVersionClick(client, dialog, version).onClick(view);
    }
}
