/*
 * Dialog button listener that reacts only to the positive button. It passes the stored profile
 * name and the text typed in the EditText to the client's rename request.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import net.alrolin.openvpn.OpenVPNClient;

public final class RenameProfileListener implements DialogInterface.OnClickListener {

    public final OpenVPNClient client;
    public final String profileName;
    public final EditText userInput;

    public RenameProfileListener(OpenVPNClient client, String profileName, EditText input) {
        this.client = client;
        this.profileName = profileName;
        this.userInput = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Negative and neutral buttons, and list item indexes (which are zero or greater), match
        // nothing here and do nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // The input text is read at click time, so it reflects what was typed last; it is
            // passed as-is, even if empty or untrimmed.
            client.submitRenameProfileIntent(
                    this.profileName,
                    this.userInput.getText().toString()
            );
        }
    }
}
