/*
 * Loads a rewarded ad from the no-internet check dialog, but only when a network is usable. With a
 * connection, it dismisses the dialog, reads the ad unit string from prefs and stores a new
 * RefreshTask in client.loadingDialog. It then calls re.load with an AdRequest and a
 * RewardedAdLoadCallback bound to the client. Without a connection, only a no_internet toast shows
 * and the dialog stays open.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import ads.AdRequest;
import ads.AdRequestBuilder;
import com.google.android.gms.internal.ads.re;
import config.AppConfig;
import task.RefreshTask;
import net.alrolin.openvpn.OpenVPNClient;
import storage.PreferenceStore;

import worldvpn.worldvpn.appvpn.R;

public final class ConnectCheckClick implements View.OnClickListener {
    public final OpenVPNClient client;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        OpenVPNClient client = this.client;
        Dialog dialog = this.dialog;
        ConnectivityManager connectivityManager = (ConnectivityManager) client.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, so the null test must
        // come first. The connection counts only when it is also both connected and available.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
            dialog.dismiss();

            PreferenceStore prefs = client.prefs;
            Objects.requireNonNull(prefs);
            // Uses the stored value under AppConfig.reward(), or AppConfig.reward_value() when nothing
            // is stored.
            String reward = prefs.getString(AppConfig.reward(), AppConfig.reward_value());

            // client.loadingDialog is replaced before the load starts, so anything reached through
            // the client during the load sees the new RefreshTask.
            client.loadingDialog = new RefreshTask(client);
            AdRequestBuilder builder = new AdRequestBuilder();
            AdRequest request = new AdRequest(builder);
            RewardedAdLoadCallback callback = new RewardedAdLoadCallback(client);
            re.load(client, reward, request, callback);

        } else {
            Toast.makeText(client.getApplicationContext(), client.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    public ConnectCheckClick(OpenVPNClient client, Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }
}
