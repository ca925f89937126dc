package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;

/**
 * Stand-in for the ads SDK's rewarded ad. There is no ad network here: like the banner and the
 * interstitial stand-ins, every load reports "no fill" to the app's load callback (an empty unit id
 * is refused as an invalid request), so no rewarded ad is ever shown and no reward is ever earned.
 */
public final class re {
    public i6.w_2 callback;

    private re() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, c5.b_2 loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            main.post(() -> loadCallback.l(new s4.j_2(1, "Invalid request: empty ad unit id.")));
        } else {
            main.post(() -> loadCallback.l(new s4.j_2(3, "No fill.")));
        }
    }

    /** Sets the full-screen content callback. */
    public void c(i6.w_2 callback) {
        this.callback = callback;
    }

    /** Show: nothing was loaded, so it fails to show. */
    public void d(Activity activity, s4.m_2 rewardListener) {
        if (callback != null) {
            callback.m(new s4.a_2(4, "The ad can't be shown: nothing was loaded."));
        }
    }
}
