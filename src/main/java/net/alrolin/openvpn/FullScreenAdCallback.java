package net.alrolin.openvpn;

import android.util.Log;

import i6.w_2;

/**
 * Clears the loader's stored full-screen ad when it is dismissed or fails to show, so no stale
 * reference is kept.
 */
public final class FullScreenAdCallback extends w_2 {
    public final InterstitialCallback owner;

    // Ad dismissed: drop the reference to the shown ad
    @Override
    public final void k() {
        owner.client.interstitialAd = null;
        Log.d("TAG", "The ad was dismissed.");
    }

    // Ad could not be shown: drop the reference to the ad
    @Override
    public final void m(s4.a_2 adError) {
        owner.client.interstitialAd = null;
        Log.d("TAG", "The ad failed to show.");
    }

    // Ad is now on screen
    @Override
    public final void p() {
        Log.d("TAG", "The ad was shown.");
    }

    public FullScreenAdCallback(InterstitialCallback callback) {
        super();
        this.owner = callback;
    }

}
