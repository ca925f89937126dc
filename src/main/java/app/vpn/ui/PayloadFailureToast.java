/*
 * Wraps a toast in a Runnable so it can be posted to run later. The client supplies the string
 * resource, and its application context is used to show the toast.
 */
package app.vpn.ui;

import android.content.Context;
import android.widget.Toast;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

/**
 * Shows a message that updating the payload failed.
 */
public final class PayloadFailureToast implements Runnable {

    public final OpenVPNClient client;

    public PayloadFailureToast(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The client is assigned straight to a Context variable, so OpenVPNClient must be a
        // Context subclass. Toast.makeText needs a thread with a Looper, so run() belongs on such
        // a thread.
        Context context = client;
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.update_payload_failed), Toast.LENGTH_SHORT).show();
    }
}
