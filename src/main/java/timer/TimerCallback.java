package timer;

/** What the countdown needs from the main screen: stopping the VPN when the time runs out. */
public interface TimerCallback {
    void stopVpn(boolean stopService);
}
