/*
 * Dialog button handler that calls prefs.p with "name_title" and resets the client's title view to
 * the app_name string, whichever button was pressed.
 */
package app.vpn.ui;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

public final class ResetNameDialogListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ResetNameDialogListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OpenVPNClient client = this.client;
        client.prefs.p("name_title");
        client.titleView.setText(R.string.app_name);
    }
}
