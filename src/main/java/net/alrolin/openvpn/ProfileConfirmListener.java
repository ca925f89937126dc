package net.alrolin.openvpn;

import android.app.Dialog;
import android.view.View;

/** Confirm button of the remove-profile dialog: closes it and asks the service to delete the named profile. */
public final class ProfileConfirmListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final Dialog dialog;
    public final String profileName;
    public final int mode;

    public ProfileConfirmListener(OpenVPNClient client, Dialog dialog, String profileName, int mode) {
        this.client = client;
        this.dialog = dialog;
        this.profileName = profileName;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        client.submitDeleteProfileIntent(profileName);
    }
}
