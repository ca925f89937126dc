/*
 * Opens the custom payload dialog, whose WS and SSL sections are chosen by a radio group. Each
 * field starts from prefs. The radio choice and each auto-port switch are written to prefs as soon
 * as they change. Payload, proxy and port text are saved only by a section's Save button, which
 * checks the input first and then dismisses. With auto port on, the port comes from the first
 * matching entry of the client's payload JSON, or else a fixed default. The Cancel buttons only
 * dismiss.
 */
package app.vpn.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONArray;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

public final class PayloadDialogClick implements View.OnClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onClick(View view) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Taps closer together than 1000 ms are dropped. For example, with a last click at 10000
        // ms, a tap at 10700 gives 700 and returns, while a tap at 11000 gives 1000 and opens the
        // dialog.
        if (elapsedRealtime - this.client.lastClickTime < 1000) {
            return;
        }
        this.client.lastClickTime = SystemClock.elapsedRealtime();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.client);
        View content = this.client.getLayoutInflater().inflate(R.layout.layout_custom_payload, null);
        builder.setView(content);

        RadioGroup radioGroup = content.findViewById(R.id.radioGroup);
        LinearLayout layoutWs = content.findViewById(R.id.layout_ws);
        LinearLayout layoutSsl = content.findViewById(R.id.layout_ssl);

        // The saved choice defaults to the WS button. changeLayout runs here, before the listener
        // is attached, so the sections match the saved choice without writing prefs again.
        int savedRadioButtonId = this.client.prefs.getInt("selectedRadioButtonId", R.id.radioButtonWs);
        radioGroup.check(savedRadioButtonId);
        OpenVPNClient.changeLayout(this.client, savedRadioButtonId, layoutWs, layoutSsl);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                OpenVPNClient.changeLayout(client, checkedId, layoutWs, layoutSsl);
                // The choice is stored at once, so it stays even if the dialog is then cancelled.
                client.prefs.putInt("selectedRadioButtonId", checkedId);
            }
        });

        AppCompatButton btnSaveWs = content.findViewById(R.id.btn_payload_ws_save);
        AppCompatButton btnCancelWs = content.findViewById(R.id.btn_payload_ws_cancel);
        AppCompatButton btnSaveSsl = content.findViewById(R.id.btn_payload_ssl_save);
        AppCompatButton btnCancelSsl = content.findViewById(R.id.btn_payload_ssl_cancel);

        final EditText editTextPayloadWs = content.findViewById(R.id.editText_payload_ws);
        final EditText editTextProxyWs = content.findViewById(R.id.editText_proxy_ws);
        final EditText editTextPortWs = content.findViewById(R.id.editText_port_ws);
        final RelativeLayout layoutWsPort = content.findViewById(R.id.layout_port_ws);
        final SwitchCompat switchCompatPortWs = content.findViewById(R.id.switch_compat_port_ws);

        // The switch is set before its listener is attached at the later
        // setOnCheckedChangeListener call, so this initial setChecked writes nothing to prefs. A
        // hidden port row means the port is chosen automatically.
        boolean isAutoPortWs = this.client.prefs.getBoolean("switch_compat_port_ws");
        switchCompatPortWs.setChecked(isAutoPortWs);
        if (isAutoPortWs) {
            layoutWsPort.setVisibility(View.GONE);
        } else {
            layoutWsPort.setVisibility(View.VISIBLE);
        }

        final RelativeLayout layoutSslPort = content.findViewById(R.id.layout_port_ssl);
        final SwitchCompat switchCompatPortSsl = content.findViewById(R.id.switch_compat_port_ssl);

        // Same pattern for SSL; its listener is attached only after the SSL fields are filled.
        boolean isAutoPortSsl = this.client.prefs.getBoolean("switch_compat_port_ssl");
        switchCompatPortSsl.setChecked(isAutoPortSsl);
        layoutSslPort.setVisibility(isAutoPortSsl ? View.GONE : View.VISIBLE);

        editTextPayloadWs.setText(this.client.prefs.getString("payload_ws", ""));
        editTextProxyWs.setText(this.client.prefs.getString("proxy_ws", ""));
        editTextPortWs.setText(this.client.prefs.getString("port_ws", ""));

        switchCompatPortWs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                layoutWsPort.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                client.prefs.putBoolean("switch_compat_port_ws", isChecked);
            }
        });

        // The dialog is built before the Save listeners are set, because both listeners dismiss
        // it.
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);

        btnSaveWs.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String payloadWs = editTextPayloadWs.getText().toString();
                String proxyWs = editTextProxyWs.getText().toString();
                String portWs = editTextPortWs.getText().toString();
                // The switch state is read from prefs, which the switch listener keeps in step
                // with every toggle.
                boolean isAutoPortWs = client.prefs.getBoolean("switch_compat_port_ws");

                // Each missing field gets its own toast and the dialog stays open. For example, an
                // empty payload and proxy with a manual port show two toasts and save nothing.
                if (payloadWs.equals("") || proxyWs.equals("") || (!isAutoPortWs && portWs.equals(""))) {
                    if (payloadWs.equals("")) {
                        Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_payload), Toast.LENGTH_SHORT).show();
                    }

                    if (proxyWs.equals("")) {
                        Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_proxy), Toast.LENGTH_SHORT).show();
                    }

                    if (!isAutoPortWs && portWs.equals("")) {
                        Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_port), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    client.prefs.putString("payload_ws", payloadWs);
                    client.prefs.putString("proxy_ws", proxyWs);
                    if (!isAutoPortWs) {
                        client.prefs.putString("port_ws", portWs);
                        Toast.makeText(client.getApplicationContext(), "Port WS: " + portWs + "\n" + client.getString(R.string.save_payload_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // 2086 stays the port if the JSON has no "ws" entry or anything throws.
                        // For example, a "payload" array of
                        // [{"type":"ssl","port":"443"},{"type":"ws","port":"80"}] stores "80". An
                        // entry with no "type" throws, which stops the loop and keeps the default.
                        String portWsAuto = "2086";
                        try {
                            String cachedJson = client.getNewPayloadJson();
                            JSONObject rootObject = new JSONObject(cachedJson);
                            JSONArray payloads = rootObject.getJSONArray("payload");

                            for (int i = 0; i < payloads.length(); i++) {
                                JSONObject obj = payloads.getJSONObject(i);
                                if ("ws".equals(obj.getString("type"))) {
                                    portWsAuto = obj.getString("port");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        client.prefs.putString("port_ws", portWsAuto);
                        Toast.makeText(client.getApplicationContext(), "Port WS Auto\n" + client.getString(R.string.save_payload_success), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes only after a successful save. A failed check above leaves
                    // it open for correction.
                    alertDialog.dismiss();
                }
            }
        });

        btnCancelWs.setOnClickListener(new WsCancelListener(alertDialog));

        // === SSL Payload Section ===
        final EditText editTextPayloadSsl = content.findViewById(R.id.editText_payload_ssl);
        final EditText editTextPortSsl = content.findViewById(R.id.editText_port_ssl);

        editTextPayloadSsl.setText(this.client.prefs.getString("payload_ssl", ""));
        // The SSL section has no proxy, only a payload and a port.
        editTextPortSsl.setText(this.client.prefs.getString("port_ssl", ""));

        switchCompatPortSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                layoutSslPort.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                client.prefs.putBoolean("switch_compat_port_ssl", isChecked);
            }
        });

        btnSaveSsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String payloadSsl = editTextPayloadSsl.getText().toString();
                String portSsl = editTextPortSsl.getText().toString();
                boolean isAutoPortSsl = client.prefs.getBoolean("switch_compat_port_ssl");

                // With a manual port, both payload and port are required. The return leaves the
                // dialog open and saves nothing.
                if (!isAutoPortSsl) {
                    if (payloadSsl.equals("") || portSsl.equals("")) {
                        if (payloadSsl.equals("")) {
                            Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_payload), Toast.LENGTH_SHORT).show();
                        }

                        if (portSsl.equals("")) {
                            Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_port), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    client.prefs.putString("payload_ssl", payloadSsl);
                    client.prefs.putString("port_ssl", portSsl);
                    alertDialog.dismiss();
                    Toast.makeText(client.getApplicationContext(), "Port SSL: " + portSsl + "\n" + client.getString(R.string.save_payload_success), Toast.LENGTH_SHORT).show();

                } else if (payloadSsl.equals("")) {
                    Toast.makeText(client.getApplicationContext(), client.getString(R.string.please_put_payload), Toast.LENGTH_SHORT).show();
                } else {
                    client.prefs.putString("payload_ssl", payloadSsl);
                    // Uses the same lookup as WS, but matches type "ssl" and falls back to 443.
                    String portSslAuto = "443";
                    try {
                        String cachedJson = client.getNewPayloadJson();
                        JSONObject rootObject = new JSONObject(cachedJson);
                        JSONArray payloads = rootObject.getJSONArray("payload");

                        for (int i = 0; i < payloads.length(); i++) {
                            JSONObject obj = payloads.getJSONObject(i);
                            if ("ssl".equals(obj.getString("type"))) {
                                portSslAuto = obj.getString("port");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.prefs.putString("port_ssl", portSslAuto);
                    alertDialog.dismiss();
                    Toast.makeText(client.getApplicationContext(), "Port SSL Auto\n" + client.getString(R.string.save_payload_success), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancelSsl.setOnClickListener(new SslCancelListener(alertDialog));

        alertDialog.show();
        // getWindow can return null, hence the check. The full-width layout is applied after show
        // so it sets the size of the window that is shown.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    public PayloadDialogClick(OpenVPNClient client) {
        this.client = client;
    }
}
