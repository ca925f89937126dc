package app.vpn.ui;

import android.view.View;
import android.widget.Toast;

import net.alrolin.openvpn.OpenVPNPayload;

import worldvpn.worldvpn.appvpn.R;

/**
 * The payload editor's save button (mode 1). An empty host is refused with the host_empty toast.
 * Otherwise every field is saved and the host is also kept as "header", whose presence is what lets
 * PayloadPopupListener offer the reset (ResetDialogListener removes it).
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final OpenVPNPayload payload;
    public final int mode;

    public IndexedClickListener(OpenVPNPayload payload, int mode) {
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        String host = payload.hostEdit.getText().toString().trim();
        if (host.isEmpty()) {
            Toast.makeText(payload, R.string.host_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        payload.saveSettings();
        payload.prefs.putString("header", host);
        Toast.makeText(payload, R.string.save_payload_success, Toast.LENGTH_SHORT).show();
        payload.finish();
    }
}
