/*
 * Click handler for the buttons of OpenVPNClient's about dialog. Every action first dismisses
 * client.aboutDialog. Action 0 then calls checkPayloadUpdates(true), actions 1 and 2 open the
 * profile-image or gallery picker, and any other action only dismisses. The picker actions ask for
 * storage-read permission first where it is needed.
 */
package app.vpn.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.alrolin.openvpn.OpenVPNClient;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final OpenVPNClient client;
    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                OpenVPNClient client = this.client;
                client.aboutDialog.dismiss();
                client.checkPayloadUpdates(true);
                break;
            case 1:
                client = this.client;
                client.aboutDialog.dismiss();

                // Permission is requested only below Android 13 (TIRAMISU) and only when it has
                // not yet been granted; otherwise the picker opens at once. When permission is
                // requested, this branch doesn't open the picker itself.
                if (ContextCompat.checkSelfPermission(client, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    client.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    client.pickProfileImage();
                }
                break;
            case 2:
                client = this.client;
                client.aboutDialog.dismiss();

                if (ContextCompat.checkSelfPermission(client, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    client.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    client.pickGalleryImage();
                }
                break;
            default:
                client = this.client;
                client.aboutDialog.dismiss();
        }
    }

    /**
     * action chooses the onClick branch; values other than 0, 1 or 2 only dismiss the dialog.
     */
    public DialogActionClickListener(OpenVPNClient openVPNClient,int action) {
        this.action = action;
        this.client = openVPNClient;
    }
}
