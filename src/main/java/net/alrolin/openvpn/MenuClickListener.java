package net.alrolin.openvpn;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * About-dialog rows that no other handler serves: mode 0 opens the payload editor, mode 7 the
 * app's store page for a rating. The dialog closes first.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final int mode;

    public MenuClickListener(OpenVPNClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        client.aboutDialog.dismiss();
        if (mode == 0) {
            client.payloadLauncher.launch(new Intent(client, OpenVPNPayload.class));
        } else {
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + client.getPackageName()));
            if (rate.resolveActivity(client.getPackageManager()) == null)
                rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + client.getPackageName()));
            client.startActivity(rate);
        }
    }
}
