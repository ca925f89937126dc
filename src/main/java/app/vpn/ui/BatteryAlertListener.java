/*
 * Works through the shared client.aboutDialog field, which other listeners in this package also
 * dismiss and replace, so every dismiss call closes whichever dialog was stored last. The alert
 * branch builds a new dialog, stores it in that field and wires its two buttons to more listeners,
 * so one tap can lead to another listener's action on the next tap.
 */
package app.vpn.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

/**
 * Mode 0 swaps the menu for the battery alert. Any other mode zeroes the stored version, shows
 * it, and starts an update check only when a network is available.
 */
public final class BatteryAlertListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final int mode;

    public BatteryAlertListener(OpenVPNClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ImageView img;
                TextView title, message;
                AppCompatButton detail, ignore;
                client.aboutDialog.dismiss();
                if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                    client.aboutDialog.dismiss();
                }
                // A new dialog is built on each tap. Storing it in client.aboutDialog lets the
                // buttons' listeners close this alert later.
                AlertDialog.Builder builder = new AlertDialog.Builder(client);
                builder.setCancelable(true);
                View view = client.getLayoutInflater().inflate(R.layout.layout_dialog, null);
                builder.setView(view);
                client.aboutDialog = builder.create();
                client.aboutDialog.show();
                // Views are looked up only after show(), because a dialog installs its content
                // when it is first shown; looked up earlier they would come back null.
                img = client.aboutDialog.findViewById(R.id.img_alert);
                title = client.aboutDialog.findViewById(R.id.title_alert);
                message = client.aboutDialog.findViewById(R.id.message_alert);
                detail = client.aboutDialog.findViewById(R.id.cancel_alert);
                ignore = client.aboutDialog.findViewById(R.id.ok_alert);

                img.setImageResource(R.mipmap.ic_launcher_round);
                title.setText(client.getString(R.string.title_battery));
                message.setText(client.getString(R.string.message_battery));
                detail.setText(R.string.button_detail);
                detail.setBackgroundDrawable(client.getDrawable(R.drawable.button_negative));

                // The detail button goes to AboutOrSettingsClick mode 1. The ignore button uses
                // DismissActionListener mode 1, which calls OpenVPNClient.requestBatteryExemption
                // for this client.
                detail.setOnClickListener(new AboutOrSettingsClick(client, 1));
                ignore.setOnClickListener(new DismissActionListener(client, 1));
                break;
            default:
                client.aboutDialog.dismiss();
                // The version is reset to 0 before showVersion runs, so the screen shows
                // the zeroed value.
                client.prefs.putFloat("version", 0.0F);
                client.showVersion();
                // With no network the version is still reset and shown, but no update check
                // starts.
                if (client.isNetworkAvailable()) {
                    client.checkForUpdates(true);
                }
                break;
        }
    }
}
