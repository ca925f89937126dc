package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;

/**
 * Stand-in for the ads SDK's rewarded ad. No ad is fetched: a load that the app asks for with an ad
 * unit id gives an empty ad, and showing it once stands for the user watching it to the end: the
 * app's own reward listener is told, and the app's own handler turns that into time. An empty unit id
 * is refused as an invalid request; a second show fails as with the real SDK.
 */
public final class re {
    public i6.w_2 callback;
    public boolean shown;

    private re() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, c5.b_2 loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            main.post(() -> loadCallback.l(new s4.j_2(1, "Invalid request: empty ad unit id.")));
        } else {
            main.post(() -> loadCallback.o(new re()));
        }
    }

    /** Sets the full-screen content callback. */
    public void c(i6.w_2 callback) {
        this.callback = callback;
    }

    /** Show: shown, reward earned, dismissed. */
    public void d(Activity activity, s4.m_2 rewardListener) {
        i6.w_2 cb = callback != null ? callback : new i6.w_2() { };
        if (shown) {
            cb.m(new s4.a_2(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        cb.p();
        cb.n();
        rewardListener.i();
        cb.k();
    }
}
