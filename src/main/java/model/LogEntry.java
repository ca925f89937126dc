package model;

/** One line of the service's log (timestamp prefixed by OpenVPNService.addLogEntry). */
public final class LogEntry {
    public String text;
}
