package net.alrolin.openvpn;

import android.app.Dialog;
import android.view.View;

/** Confirm button of the delete dialog: closes it and deletes the profile selected in the spinner. */
public final class ProfileDeleteListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final int mode;
    public final Dialog dialog;

    public ProfileDeleteListener(OpenVPNClient client, int mode, Dialog dialog) {
        this.client = client;
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        client.submitDeleteProfileIntent(client.getSelectedKey());
    }
}
