/*
 * Dispatches a button tap by mode onto one of three target types by casting the untyped target, so
 * a target whose type does not match its mode fails with ClassCastException. Mode 1 is the confirm
 * step of the gallery reset dialog that LogOrAddTimeListener builds, and it takes the same steps
 * as GalleryResetListener mode 0.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.WorldVpnAbout;

import task.RefreshTask;

public final class DialogActionListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                break;
            case 1:
                OpenVPNClient client = (OpenVPNClient) target;
                client.aboutDialog.dismiss();
                client.prefs.remove("image_gallery");
                client.loadGalleryImage();
                break;
            default:
                WorldVpnAbout about = (WorldVpnAbout) target;
                // When offline nothing happens: no flag, no task and no refresh.
                if (about.networkHelper.isAvailable()) {
                    about.prefs.putInt("prosim_refresh_check", 1);
                    about.loadingDialog = new RefreshTask(about);
                    about.refreshData();
                }
                break;
        }
    }
}
