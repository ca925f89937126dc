/*
 * Modes 0 and 1 both cast target to OpenVPNClient and refresh its profile UI with the current
 * connection state, while any other mode casts target to Toolbar and requests a layout pass. The
 * object passed to the constructor must match its mode's cast, or run throws ClassCastException.
 */
package app.vpn.ui;

import androidx.appcompat.widget.Toolbar;

import net.alrolin.openvpn.OpenVPNClient;

// Posted action: refreshes the client's profile UI or updates a toolbar, depending on the mode.
public final class DelayedAction implements Runnable {
    public final int mode;
    public final Object target;

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                ((Toolbar) this.target).requestLayout();
                break;
            case 1:
                OpenVPNClient client = (OpenVPNClient) this.target;
                client.updateProfileUi(65536, null, client.isConnected());
                break;
            case 0:
                OpenVPNClient client2 = (OpenVPNClient) this.target;
                client2.updateProfileUi(65536, null, client2.isConnected());
                break;
        }
    }

    public DelayedAction(final Object obj, final int i) {
        super();
        this.mode = i;
        this.target = obj;
    }
}
