/*
 * Dialog-button handler that validates the EditText content before renaming the title. A null
 * client throws before any work is done.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

/**
 * Saves the entered text under "name_title" and shows it in the title. Blank input gets a toast
 * instead.
 */
public final class RenameClick implements DialogInterface.OnClickListener  {
    public final OpenVPNClient client;
    public final EditText input;

    public RenameClick(OpenVPNClient client, EditText input) {
        this.client = client;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        OpenVPNClient client = this.client;
        EditText editText = this.input;
        Objects.requireNonNull(client);

        String inputText = editText.getText().toString();
        // Rejected input is only the empty string and strings of one to seven plain spaces. Eight
        // spaces, a tab, or text with leading spaces all pass unchanged.
        if (!inputText.isEmpty() && !inputText.equals(" ") && !inputText.equals("  ") && !inputText.equals("   ")
                && !inputText.equals("    ") && !inputText.equals("     ") && !inputText.equals("      ") && !inputText.equals("       ")) {

            client.prefs.K("name_title", inputText);
            // The title view shows exactly the stored text, with no trimming.
            client.titleView.setText(inputText);
        } else {
            Toast.makeText(client.getApplicationContext(),
                    client.getString(R.string.text_alert),
                    Toast.LENGTH_LONG).show();
        }
    }
}
