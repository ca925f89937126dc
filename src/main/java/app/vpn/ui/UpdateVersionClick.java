package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * The dialog is always dismissed. Only with a network is the version stored and the payload views
 * rebuilt on client.executor.
 */
public final class UpdateVersionClick implements View.OnClickListener{
    public final OpenVPNClient client;
    public final Dialog dialog;
    public final String version;

    public UpdateVersionClick(OpenVPNClient client, Dialog dialog, String version) {
        this.client = client;
        this.dialog = dialog;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        OpenVPNClient client = this.client;
        Dialog dialog = this.dialog;
        String version = this.version;
        boolean isNetworkAvailable = client.isNetworkAvailable();
        dialog.dismiss();

        if (isNetworkAvailable) {
            // version must parse as a float, e.g. "1.5" stores 1.5f. Non-numeric text throws
            // NumberFormatException.
            client.prefs.putFloat("version_payload", Float.parseFloat(version));
            client.executor.execute(new ConnectRunnable(client));
        }

    }
}
