package priority;

/** Priority of a queued download. */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
