package model;

/** What the service posts for one state name: its text, progress, priority (toast) and flag bits. */
public final class StateInfo {
    public final int resId;
    public final int detail;
    public final int progress;
    public final int priority;
    public final int flags;

    public StateInfo(int resId, int detail, int progress, int priority, int flags) {
        this.resId = resId;
        this.detail = detail;
        this.progress = progress;
        this.priority = priority;
        this.flags = flags;
    }
}
