/*
 * Handles the two buttons of the client's about dialog, chosen by mode. Both paths first dismiss
 * client.aboutDialog. Mode 0 opens WorldVpnAbout, and any other mode opens the system's
 * app-details screen for this package. target must be an OpenVPNClient, or the cast throws
 * ClassCastException.
 */
package app.vpn.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.WorldVpnAbout;

public final class AboutOrSettingsClick implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // ABOUT button — open About page
                OpenVPNClient client = (OpenVPNClient) target;
                client.aboutDialog.dismiss();
                client.startActivity(new Intent(client, WorldVpnAbout.class));
                break;

            // Every mode other than 0 ends up here, for example 1 or -5.
            default:
                // SETTINGS button — open App Info System Settings
                OpenVPNClient client2 = (OpenVPNClient) target;
                client2.aboutDialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI from this app's package name, which is the form that the
                // app-details settings action reads.
                Uri uri = Uri.fromParts("package", client2.getPackageName(), null);
                intent.setData(uri);
                client2.startActivity(intent);
                break;
        }
    }


    public AboutOrSettingsClick(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
