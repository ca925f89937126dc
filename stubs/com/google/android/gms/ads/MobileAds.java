package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.RequestSettings;

/** Stand-in for the ads SDK's entry point: initialization loads nothing and completes at once. */
public final class MobileAds {
    public static RequestSettings settings;

    /** The SDK version string. */
    public static String a() {
        return "stand-in";
    }

    /** Initialize: nothing to fetch, so the listener hears completion on the main thread. */
    public static void b(Context context, x4.b_2 listener) {
        new Handler(Looper.getMainLooper()).post(listener::a);
    }

    /** Set the global request configuration. */
    public static void c(RequestSettings requestSettings) {
        settings = requestSettings;
    }
}
