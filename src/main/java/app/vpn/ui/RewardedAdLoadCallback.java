/*
 * Receives the outcome of a rewarded ad load for one OpenVPNClient. On failure it logs the error,
 * closes the client's loading dialog if it is showing and shows a failure toast. On success it
 * stores the ad as client.adHolder, closes the dialog, attaches a RewardedAdCallback, then passes
 * the client and a ProsimResponseHandler owned by this callback to adHolder.d.
 */
package app.vpn.ui;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.internal.ads.re;

import net.alrolin.openvpn.OpenVPNClient;

import worldvpn.worldvpn.appvpn.R;

public final class RewardedAdLoadCallback extends c5.b_2 {
    public final OpenVPNClient client;

    @Override
    public final void l(final s4.j_2 loadAdError) {
        Log.d("AdsDebug", "Failed to load rewarded ad: " + loadAdError.b);
        if (client.loadingDialog.isShowing()) {
            client.loadingDialog.dismiss();
        }
        Toast.makeText(client.getApplicationContext(), client.getString(R.string.failed_load_rewarded) + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void o(final Object ad) {

        Log.d("AdsDebug", "Rewarded ad loaded successfully.");
        client.adHolder = (re) ad;
        if (client.loadingDialog.isShowing()) {
            client.loadingDialog.dismiss();
        }
        client.adHolder.c(new RewardedAdCallback(this));

        client.adHolder.d(client, new ProsimResponseHandler(this));
    }

    public RewardedAdLoadCallback(final OpenVPNClient t) {
        super();
        this.client = t;
    }
}
