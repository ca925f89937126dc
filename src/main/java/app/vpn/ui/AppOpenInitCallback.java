/*
 * Singleton implementation whose a() only writes a debug line tagged AppOpenManager to the log.
 */
package app.vpn.ui;

import android.util.Log;

public final class AppOpenInitCallback implements x4.b_2 {
    public static final AppOpenInitCallback INSTANCE = new AppOpenInitCallback();

    @Override
    public final void a() {
        Log.d("AppOpenManager", "onInitializationComplete: ");
    }
}
