/*
 * Dialog click handler that resets an OpenVPNPayload screen. It clears every field, saves those
 * defaults, removes the stored "header" value, calls gen_ui_reset_event(false) and closes the
 * activity.
 */
package net.alrolin.openvpn;

import android.content.DialogInterface;

public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public final OpenVPNPayload payload;

    public ResetDialogListener(OpenVPNPayload payload) {
        this.payload = payload;
    }

    /**
     * The which argument is not read, so any dialog button that uses this listener triggers the
     * full reset.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reset payload setting di UI

        payload.hostEdit.setText("");
        payload.onlineHostBox.setChecked(false);
        payload.forwardHostBox.setChecked(false);
        payload.forwardedForBox.setChecked(false);
        payload.keepAliveBox.setChecked(false);
        payload.pullBox.setChecked(false);
        payload.redirectGatewayBox.setChecked(false);
        // Saving after the clear makes the stored host empty and every stored flag false as well.
        payload.saveSettings();
        payload.prefs.remove("header");
        payload.gen_ui_reset_event(false);
        payload.finish(); // Close the activity
    }
}
