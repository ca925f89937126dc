/*
 * Makes the same three-way mode dispatch over an untyped target, where each branch's cast requires
 * the right target type for that mode. Mode 0 is what the confirm button of OptionsMenuListener
 * mode 2 runs. It closes the menu dialog, then removes image_gallery and reloads the gallery
 * image.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.notification.NotificationAdmin;

import task.RefreshTask;

public final class GalleryResetListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public GalleryResetListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                OpenVPNClient client = (OpenVPNClient) target;
                client.aboutDialog.dismiss();
                client.prefs.remove("image_gallery");
                client.loadGalleryImage();
                break;
            case 1:
                ((Dialog) target).dismiss();
                break;
            default:
                NotificationAdmin admin = (NotificationAdmin) target;
                // Offline taps do nothing. Online taps store the task and the check flag before
                // refreshData runs.
                if (admin.networkHelper.isAvailable()) {
                    admin.loadingDialog = new RefreshTask(admin);
                    admin.prefs.putInt("last_update_admin_check", 1);
                    admin.refreshData();
                }
                break;
        }
    }
}
