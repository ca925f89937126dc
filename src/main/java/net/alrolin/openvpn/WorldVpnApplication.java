package net.alrolin.openvpn;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import app.vpn.ui.AppOpenInitCallback;

/** The application class named in the manifest: starts the ads SDK for the app-open ad. */
public class WorldVpnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.b(this, AppOpenInitCallback.INSTANCE);
    }
}
