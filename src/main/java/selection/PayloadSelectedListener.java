package selection;

import android.view.View;
import android.widget.AdapterView;

import net.alrolin.openvpn.OpenVPNClient;

import payload.PayloadItem;

/**
 * Stores the payload chosen in the payload spinner under the keys that OpenVPNService reads when
 * the payload switch is off ("payloadType", "payloadData", "payloadProxy", "payloadPort"), and its
 * name, which loadPayloads selects again.
 */
public final class PayloadSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final OpenVPNClient client;

    public PayloadSelectedListener(int mode, OpenVPNClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        PayloadItem item = (PayloadItem) parent.getItemAtPosition(position);
        client.prefs.putString("payloadName", item.name);
        client.prefs.putString("payloadType", item.type);
        client.prefs.putString("payloadData", item.payload);
        client.prefs.putString("payloadProxy", item.proxy);
        client.prefs.putString("payloadPort", item.port);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
