package app.vpn.ui;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class ResetNameDialogListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ResetNameDialogListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OpenVPNClient client = this.client;
        client.prefs.remove("name_title");
        client.updateTitle();
    }
}
