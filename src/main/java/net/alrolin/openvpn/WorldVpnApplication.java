package net.alrolin.openvpn;

import android.app.Application;

/** The application class named in the manifest. */
public class WorldVpnApplication extends Application {
    public static int defaultFlags;
}
