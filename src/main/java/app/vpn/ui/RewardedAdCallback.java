package app.vpn.ui;

import android.util.Log;

/**
 * Both k and m clear client.adHolder, the ad stored by RewardedAdLoadCallback, so a finished
 * or failed ad is not kept.
 */
public final class RewardedAdCallback extends i6.w_2 {
    public final RewardedAdLoadCallback loadCallback;

    @Override
    public final void j() {
    }

    @Override
    public final void k() {
        loadCallback.client.adHolder = null;
    }

    @Override
    public final void m(final s4.a_2 adError) {
        Log.d("AdsDebug", "Failed to show rewarded ad: " + adError.b);
        loadCallback.client.adHolder = null;
    }

    @Override
    public final void n() {
    }

    @Override
    public final void p() {
        Log.d("AdsDebug", "Rewarded ad shown successfully.");
    }

    public RewardedAdCallback(final RewardedAdLoadCallback rewardedAdLoadCallback) {
        super();
        this.loadCallback = rewardedAdLoadCallback;
    }
}
