package model;

import android.app.PendingIntent;

/** What a screen bound to OpenVPNService registers in its mcallback to hear events and log lines. */
public interface EventListener {
    void event(VpnEvent ev);

    void log(LogEntry entry);

    // The intent the service's notification opens (the first listener that gives one wins).
    PendingIntent get_configure_intent(int requestCode);
}
