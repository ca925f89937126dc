/*
 * Swaps the payload input layout and the payload spinner as the switch changes. Checked shows the
 * layout and hides the spinner; unchecked does the reverse and reloads payloads. Both branches
 * store the state under "switchPayloadState".
 */
package app.vpn.ui;

import android.view.View;
import android.widget.CompoundButton;

import net.alrolin.openvpn.OpenVPNClient;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final OpenVPNClient client;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            client.payloadLayout.setVisibility(View.VISIBLE);
            client.payloadSpinner.setVisibility(View.GONE);
        } else {
            client.payloadSpinner.setVisibility(View.VISIBLE);
            client.payloadLayout.setVisibility(View.GONE);
            // Payloads are reloaded only when the spinner becomes visible, and not when the manual
            // layout is shown.
            client.loadPayloads();
        }
        client.prefs.putBoolean("switchPayloadState", isChecked);
    }

    public VisibilityToggleListener(OpenVPNClient client) {
        this.client = client;
    }
}
