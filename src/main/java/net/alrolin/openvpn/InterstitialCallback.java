package net.alrolin.openvpn;

import android.util.Log;

import interstitial.InterstitialAd;

/**
 * The interstitial's load callback: a loaded ad is kept on the client (shown on the next connect) with
 * FullScreenAdCallback to drop it after use; a failed load leaves none.
 */
public final class InterstitialCallback extends c5.b_2 {
    public final OpenVPNClient client;

    public InterstitialCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void l(s4.j_2 loadAdError) {
        Log.d("TAG", "Interstitial not loaded: " + loadAdError.b);
        client.interstitialAd = null;
    }

    @Override
    public void o(Object ad) {
        client.interstitialAd = (InterstitialAd) ad;
        client.interstitialAd.c(new FullScreenAdCallback(this));
    }
}
