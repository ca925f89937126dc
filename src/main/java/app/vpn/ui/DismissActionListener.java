package app.vpn.ui;

import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;


/**
 * Modes 0 and 2 close the client's menu dialog, and mode 1 requests a battery exemption for the
 * client. Any other mode runs the target as a Runnable, so the target type must match the
 * mode.
 */
public final class DismissActionListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public DismissActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((OpenVPNClient) target).aboutDialog.dismiss();
                break;
            case 1:
                OpenVPNClient.requestBatteryExemption((OpenVPNClient) target);
                break;
            case 2:
                ((OpenVPNClient) target).aboutDialog.dismiss();
                break;
            default:
                ((Runnable) target).run();
                break;
        }
    }
}
