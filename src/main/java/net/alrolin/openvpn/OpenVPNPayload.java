/*
 * Screen for editing payload settings, which are a host string and six boolean flags kept in a
 * PreferenceStore. onCreate sets up the toolbar, binds the views, fills them from stored values
 * and attaches listeners to the save and reset buttons. When nothing is stored, the host is empty
 * and the flags are false. saveSettings writes the current view state back under the same keys.
 * ResetDialogListener clears these views and then calls saveSettings, so onCreate must have bound
 * the views before either of them runs.
 */
package net.alrolin.openvpn;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.vpn.ui.PayloadPopupListener;

import storage.PreferenceStore;

import app.vpn.ui.IndexedClickListener;

import worldvpn.worldvpn.appvpn.R;

public class OpenVPNPayload extends PayloadSource {
    /**
     * Assigned in onCreate, so it is null before that point.
     */
    public PreferenceStore prefs;
    public Button saveButton, resetButton;
    public EditText hostEdit;
    /**
     * Each box is stored under a preference key with the same text as its view id.
     */
    public CheckBox onlineHostBox, forwardHostBox, forwardedForBox, keepAliveBox, pullBox, redirectGatewayBox;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payload);
        Toolbar toolbarpayload = (Toolbar) findViewById(R.id.toolbar_payload);
        setSupportActionBar(toolbarpayload);
        // The support action bar is not null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PreferenceStore(this);
        hostEdit = findViewById(R.id.host_edit);
        onlineHostBox = findViewById(R.id.x_online_host);
        forwardHostBox = findViewById(R.id.x_forward_host);
        forwardedForBox = findViewById(R.id.x_forwarded_for);
        keepAliveBox = findViewById(R.id.keep_alive);
        pullBox = findViewById(R.id.pull);
        redirectGatewayBox = findViewById(R.id.redirect_gateway);
        saveButton = findViewById(R.id.save_btn);
        resetButton = findViewById(R.id.reset_btn);

        // load existing payload settings
        hostEdit.setText(prefs.getString("host", ""));
        // A default of false means any flag that was never saved shows as unchecked.
        onlineHostBox.setChecked(prefs.getBoolean("x_online_host", false));
        forwardHostBox.setChecked(prefs.getBoolean("x_forward_host", false));
        forwardedForBox.setChecked(prefs.getBoolean("x_forwarded_for", false));
        keepAliveBox.setChecked(prefs.getBoolean("keep_alive", false));
        pullBox.setChecked(prefs.getBoolean("pull", false));
        redirectGatewayBox.setChecked(prefs.getBoolean("redirect_gateway", false));

        // setup button listeners
        saveButton.setOnClickListener(new IndexedClickListener(this, 1));
        // Save and reset use different listener classes, and each one gets this activity and its
        // own index.
        resetButton.setOnClickListener(new PayloadPopupListener(this, 2));
    }

    /**
     * Writes every field without checks, so an empty host box overwrites any stored host. The keys
     * must match the ones read in onCreate.
     */
    public final void saveSettings() {
        prefs.putString("host", hostEdit.getText().toString());
        prefs.putBoolean("x_online_host", onlineHostBox.isChecked());
        prefs.putBoolean("x_forward_host", forwardHostBox.isChecked());
        prefs.putBoolean("x_forwarded_for", forwardedForBox.isChecked());
        prefs.putBoolean("keep_alive", keepAliveBox.isChecked());
        prefs.putBoolean("pull", pullBox.isChecked());
        prefs.putBoolean("redirect_gateway", redirectGatewayBox.isChecked());
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
