/*
 * Holds a context plus value and handle arrays of the same capacity, with an index that callers
 * update.
 */
package app.concurrent;

import ua.h1_2;

public final class ResumeSlots {
    public final ga.f context;
    public final Object[] values;
    public final h1_2<Object>[] handles;
    public int index;

    public ResumeSlots(ga.f context, int capacity) {
        this.context = context;
        this.values = new Object[capacity];
        this.handles = new h1_2[capacity];
    }
}
