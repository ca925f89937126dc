/*
 * Shows the last stored notice at once, then asks the backend's "/notice" for the current one when
 * the network is up. refreshData's success handler stores the answer only when showNotice can
 * parse it, so a bad reply leaves the last good notice both shown and stored. The
 * "last_update_admin_check" flag at 1 marks a refresh started by the button, whose loading dialog
 * the callbacks close; both callbacks reset the flag to 0.
 */
package net.alrolin.openvpn.notification;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.vpn.ui.GalleryResetListener;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import storage.PreferenceStore;

import config.AppConfig;

import core.RequestQueues;

import net.alrolin.openvpn.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import task.RefreshTask;

import worldvpn.worldvpn.appvpn.R;

/**
 * The admin's notice from the backend and its date. The last notice is stored, so it shows at
 * once; opening and the refresh button fetch the current one.
 */
public class NotificationAdmin extends AppCompatActivity {
    public PreferenceStore prefs;
    public NetworkHelper networkHelper;
    public RefreshTask loadingDialog;
    public TextView noticeText, updateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_admin);
        prefs = new PreferenceStore(this);
        networkHelper = new NetworkHelper(this);
        noticeText = findViewById(R.id.notice_admin);
        updateText = findViewById(R.id.notice_update);
        findViewById(R.id.notice_refresh).setOnClickListener(new GalleryResetListener(this, 2));
        // The default "{}" parses as an empty object, so on a first run the notice is blank and
        // the date reads "-".
        showNotice(prefs.getString("notice", "{}"));
        // Offline, only the stored notice shows and no toast appears; the refresh button can try
        // again later.
        if (networkHelper.isAvailable()) refreshData();
    }

    public final void refreshData() {
        RequestQueues.of(this).add(new StringRequest(Request.Method.GET, AppConfig.server() + "/notice",
                response -> {
                    // The dialog and the flag belong to a tap on refresh (GalleryResetListener).
                    if (prefs.getInt("last_update_admin_check", 0) == 1) {
                        prefs.putInt("last_update_admin_check", 0);
                        // No null check is made here: the flag is 1 only after a button tap has
                        // set loadingDialog.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    }
                    if (showNotice(response)) prefs.putString("notice", response);
                    else Toast.makeText(this, getString(R.string.error_fail_load), Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // A failed request always clears the flag, so a later automatic load does not
                    // try to close a dialog.
                    prefs.putInt("last_update_admin_check", 0);
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(this, getString(R.string.error_fail_load), Toast.LENGTH_SHORT).show();
                }));
    }

    /** Shows a notice object; false when the text is not one. */
    public final boolean showNotice(String json) {
        try {
            JSONObject notice = new JSONObject(json);
            // optString gives "" for a missing "admin" key, and "update" falls back to "-".
            noticeText.setText(notice.optString("admin"));
            updateText.setText(getString(R.string.last_update, notice.optString("update", "-")));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
