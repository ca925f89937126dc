package net.alrolin.openvpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells the screens that fetch from the backend whether a network is up. */
public final class NetworkHelper {
    public final Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public final boolean isAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }
}
