/*
 * Click listener that closes its dialog first and then opens the stored URL with an ACTION_VIEW
 * intent through the host's activity.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class UrlOpenListener implements View.OnClickListener {

    public final AppUpdater host;
    public final Dialog dialog;
    public final String url;

    public UrlOpenListener(AppUpdater host, Dialog dialog, String url) {
        this.host = host;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // Uses request code 0, and Uri.parse does not validate the URL. If no app can handle the
        // URI, ActivityNotFoundException is thrown after the dialog is already gone.
        this.host.activity.startActivityForResult(
                new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)),
                0
        );
    }
}
