package registry;

import android.net.VpnService;

/** The VPN service of the last connect, for code that has no binding to it. */
public final class VpnServiceRegistry {
    public static StatusListener statusListener;
    public static VpnService vpnService;

    public interface StatusListener {
        void sendEvent(int eventType, String errorId, String errorMessage);
    }
}
