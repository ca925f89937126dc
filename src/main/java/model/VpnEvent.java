package model;

import android.os.SystemClock;

/** One event of the VPN service, as its listeners and log get it. */
public final class VpnEvent {
    public enum VpnEventTransition { TO_CONNECTED, TO_DISCONNECTED }

    // Bit 1 failure, 2 posted by the service, 4 pinned (expires), 8 rebuild the screen, 16 not for its sender.
    public int flags;
    public int resId;
    public int priority;
    public int progress;
    public String name;
    public String message = "";
    // elapsedRealtime after which the event no longer shows; 0 = never.
    public long expires;
    public String profileName;
    public EventListener sender;
    public VpnEventTransition transition;

    // A pinned event still in its time (events without an expiry are not active).
    public boolean isActive() {
        return expires != 0L && SystemClock.elapsedRealtime() <= expires;
    }

    @Override
    public String toString() {
        return message == null || message.isEmpty() ? "EVENT: " + name : "EVENT: " + name + " " + message;
    }
}
