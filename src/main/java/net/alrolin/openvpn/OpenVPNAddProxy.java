/*
 * Adds or edits a proxy. Once the service binds, the form is filled from the proxy named in the
 * launching intent, and saving writes the form back into the service's proxy list. Binding starts
 * in onCreate and ends in onDestroy. Both onVpnStateChanged and save read service.proxyList, so
 * they depend on the service being bound.
 */
package net.alrolin.openvpn;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import model.ProxyList;

import worldvpn.worldvpn.appvpn.R;

/**
 * Adds a proxy to the service's proxy list, or edits the one named by the WORLDVPN.PROXY_NAME
 * extra; saving writes the list, tells the bound screens to rebuild and closes the screen.
 */
public class OpenVPNAddProxy extends PayloadSource {
    /**
     * Null when adding, or when the named proxy is not in the list; save then stores the form as a
     * new entry without removing anything.
     */
    public ProxyList.ProxyEntry editing;
    public EditText nameEdit, hostEdit, portEdit, usernameEdit, passwordEdit;
    public CheckBox rememberCheck, cleartextCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_proxy);
        nameEdit = findViewById(R.id.proxy_name);
        hostEdit = findViewById(R.id.proxy_host);
        portEdit = findViewById(R.id.proxy_port);
        usernameEdit = findViewById(R.id.proxy_username);
        passwordEdit = findViewById(R.id.proxy_password);
        rememberCheck = findViewById(R.id.proxy_remember);
        cleartextCheck = findViewById(R.id.proxy_cleartext);
        findViewById(R.id.proxy_save).setOnClickListener(v -> save());
        doBindService();
    }

    @Override
    public void onVpnStateChanged() {
        String proxyName = getIntent().getStringExtra("WORLDVPN.PROXY_NAME");
        // This runs from the base class's onServiceConnected, the first point where service is
        // set, so the lookup cannot be done in onCreate.
        editing = proxyName == null ? null : service.proxyList.findByName(proxyName);
        if (editing != null) {
            nameEdit.setText(editing.name);
            hostEdit.setText(editing.host);
            portEdit.setText(editing.port);
            usernameEdit.setText(editing.username);
            passwordEdit.setText(editing.password);
            rememberCheck.setChecked(editing.rememberCreds);
            cleartextCheck.setChecked(editing.allowCleartextAuth);
        }
    }

    public final void save() {
        ProxyList list = service.proxyList;
        ProxyList.ProxyEntry entry = new ProxyList.ProxyEntry();
        entry.name = nameEdit.getText().toString();
        entry.host = hostEdit.getText().toString();
        entry.port = portEdit.getText().toString();
        entry.username = usernameEdit.getText().toString();
        entry.password = passwordEdit.getText().toString();
        entry.rememberCreds = rememberCheck.isChecked();
        entry.allowCleartextAuth = cleartextCheck.isChecked();
        // A renamed proxy replaces its old entry rather than leaving a copy under the old name.
        if (editing != null && !editing.name.equals(entry.name)) list.remove(editing.name);
        list.update(entry);
        list.save();
        // Passing false posts UI_RESET without flag 16, so every bound screen rebuilds, including
        // this one just before it finishes.
        gen_ui_reset_event(false);
        finish();
    }

    @Override
    public void onDestroy() {
        // Unbinding first removes this screen from the service's listeners, so no events reach it
        // after it is gone.
        doUnbindService();
        super.onDestroy();
    }
}
