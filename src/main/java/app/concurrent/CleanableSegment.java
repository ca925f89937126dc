/*
 * Abstract self-typed segment base whose subclasses supply clean(), declaring a volatile int field
 * that an atomic updater can reach by name.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import ua.f1_2;

public abstract class CleanableSegment<S extends CleanableSegment<S>> extends xa.c_2<S> implements f1_2 {

    private volatile int cleanedAndPointers;

    static {
        AtomicIntegerFieldUpdater.newUpdater(CleanableSegment.class, "cleanedAndPointers");
    }

    public abstract void clean();
}
