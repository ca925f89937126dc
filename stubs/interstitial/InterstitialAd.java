package interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;

/**
 * Stand-in for the ads SDK's interstitial ad. There is no ad network here: every load reports
 * "no fill" to the app's load callback, so no interstitial is ever shown.
 */
public final class InterstitialAd {
    public i6.w_2 callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, c5.b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.l(new s4.j_2(3, "No fill.")));
    }

    /** Sets the full-screen content callback. */
    public void c(i6.w_2 callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.m(new s4.a_2(4, "The ad can't be shown: nothing was loaded."));
        }
    }
}
