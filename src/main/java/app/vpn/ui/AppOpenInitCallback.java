package app.vpn.ui;

import android.util.Log;

import net.alrolin.openvpn.WorldVpnApplication;

public final class AppOpenInitCallback implements x4.b_2 {
    public static final AppOpenInitCallback INSTANCE = new AppOpenInitCallback();

    @Override
    public final void a() {
        int defaultFlags = WorldVpnApplication.defaultFlags;
        Log.d("AppOpenManager", "onInitializationComplete: ");
    }
}
