package app.vpn.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final OpenVPNClient client;
    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                OpenVPNClient client = this.client;
                client.menuDialog.dismiss();
                client.loadPayloadInfo(true);
                break;
            case 1:
                client = this.client;
                client.menuDialog.dismiss();

                if (e0.a_2.a(client, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    client.permissionLauncher.a(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    client.pickProfileImage();
                }
                break;
            case 2:
                client = this.client;
                client.menuDialog.dismiss();

                if (e0.a_2.a(client, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    client.permissionLauncher.a(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    client.pickGalleryImage();
                }
                break;
            default:
                client = this.client;
                client.menuDialog.dismiss();
        }
    }

    public DialogActionClickListener(OpenVPNClient openVPNClient,int action) {
        this.action = action;
        this.client = openVPNClient;
    }
}
