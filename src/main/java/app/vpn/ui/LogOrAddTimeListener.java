/*
 * Handles two menu actions on the client. Mode 0 closes the menu and opens the log screen through
 * client.settingsLauncher. Any other mode asks before clearing the saved gallery image. The
 * confirmation replaces client.aboutDialog, and its buttons hand off to two listeners:
 * DismissActionListener mode 2 closes it, and DialogActionListener mode 1 removes image_gallery
 * and reloads the gallery image.
 */
package app.vpn.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNLog;

import worldvpn.worldvpn.appvpn.R;

public final class LogOrAddTimeListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final int mode;

    public LogOrAddTimeListener(OpenVPNClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                client.aboutDialog.dismiss();
                Intent storageIntent = new Intent(client, OpenVPNLog.class);
                client.settingsLauncher.launch(storageIntent);
                break;
            default:
                TextView title, message;
                ImageView img;
                ImageButton close;
                Button start;
                client.aboutDialog.dismiss();

                // The confirmation appears only when a stored image_gallery value exists. If there
                // is none, a short toast says no image is saved, and the menu stays closed because
                // it was already dismissed above.
                if (client.prefs.getString("image_gallery", null) != null) {
                    if (client.aboutDialog != null && client.aboutDialog.isShowing()) {
                        client.aboutDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(client);
                    builder.setCancelable(true);
                    View view = client.getLayoutInflater().inflate(R.layout.layout_addtime, null);
                    builder.setView(view);
                    client.aboutDialog = builder.create();
                    // show() must come before the findViewById calls, since the dialog's views
                    // exist only once it has been shown.
                    client.aboutDialog.show();

                    title = client.aboutDialog.findViewById(R.id.title);
                    message = client.aboutDialog.findViewById(R.id.message);
                    img = client.aboutDialog.findViewById(R.id.img);
                    close = client.aboutDialog.findViewById(R.id.close);
                    start = client.aboutDialog.findViewById(R.id.start);

                    // The reset string serves as both the dialog title and the confirm button
                    // label, while the message asks for confirmation.
                    title.setText(client.getString(R.string.reset));
                    message.setText(client.getString(R.string.confirm_reset));
                    start.setText(client.getString(R.string.reset));
                    img.setImageResource(R.drawable.ic_reset);

                    close.setOnClickListener(new DismissActionListener(client, 2));
                    start.setOnClickListener(new DialogActionListener(client, 1));
                } else {
                    Toast.makeText(client.getApplicationContext(), client.getString(R.string.no_save_image), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
