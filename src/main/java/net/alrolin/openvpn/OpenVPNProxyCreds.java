/*
 * Collects credentials for the profile and proxy named in the launching intent's extras. They go
 * to OpenVPNService as a start command, not through a binding. Both buttons share one click
 * handler: OK submits and then closes, while Cancel only closes.
 */
package net.alrolin.openvpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import worldvpn.worldvpn.appvpn.R;

/**
 * Opened by OpenVPNService on PROXY_NEED_CREDS: asks for the proxy's user name and password and
 * hands them back with WORLDVPN.ACTION_SUBMIT_PROXY_CREDS, which reconnects the profile.
 */
public class OpenVPNProxyCreds extends PayloadSource implements View.OnClickListener {
    /**
     * Taken unchanged from the launching intent and passed back, so the service can tell which
     * profile and proxy the answer belongs to.
     */
    public String profileName;
    public String proxyName;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public CheckBox rememberBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proxy_creds);
        profileName = getIntent().getStringExtra("WORLDVPN.PROFILE");
        proxyName = getIntent().getStringExtra("WORLDVPN.PROXY_NAME");
        ((TextView) findViewById(R.id.proxy_creds_title)).setText(getString(R.string.proxy_creds_title, proxyName));
        usernameEdit = findViewById(R.id.proxy_username);
        passwordEdit = findViewById(R.id.proxy_password);
        rememberBox = findViewById(R.id.proxy_remember);
        findViewById(R.id.proxy_ok).setOnClickListener(this);
        findViewById(R.id.proxy_cancel).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.proxy_ok) {
            // startService hands this intent to the service's onStartCommand whether or not the
            // service is already running, so this screen needs no binding.
            startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.ACTION_SUBMIT_PROXY_CREDS")
                    .putExtra("WORLDVPN.PROFILE", profileName)
                    .putExtra("WORLDVPN.PROXY_NAME", proxyName)
                    .putExtra("WORLDVPN.PROXY_USERNAME", usernameEdit.getText().toString())
                    .putExtra("WORLDVPN.PROXY_PASSWORD", passwordEdit.getText().toString())
                    .putExtra("WORLDVPN.PROXY_REMEMBER_CREDS", rememberBox.isChecked()));
        }
        finish();
    }
}
