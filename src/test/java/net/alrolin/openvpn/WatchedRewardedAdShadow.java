package net.alrolin.openvpn;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import com.google.android.gms.internal.ads.re;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Test code alone (robolectric.properties names it for every test, so all share one sandbox and
 * OpenVPNService's native library loads once): while a test sets fills, the rewarded ad loads and,
 * when shown, is watched to the end (the test sets it back after). Otherwise the rewarded-ad stand-in answers as it does.
 */
@Implements(re.class)
public class WatchedRewardedAdShadow {
    public static boolean fills;

    @RealObject
    re ad;

    @ForType(re.class)
    interface RewardedAd {
        @Static
        @Direct
        void load(Context context, String adUnitId, AdRequest request, c5.b_2 loadCallback);
    }

    @Implementation
    protected static void load(Context context, String adUnitId, AdRequest request, c5.b_2 loadCallback) {
        if (!fills) {
            reflector(RewardedAd.class).load(context, adUnitId, request, loadCallback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.o(ReflectionHelpers.callConstructor(re.class)));
    }

    @Implementation
    protected void d(Activity activity, s4.m_2 rewardListener) {
        ad.callback.p();
        rewardListener.i();
        ad.callback.k();
    }
}
