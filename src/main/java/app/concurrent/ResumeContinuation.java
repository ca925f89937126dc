/*
 * Forwards outcomes to a delegate. Z passes the value through o_2.s to delegate.g, and h passes it
 * to tk.o together with b1.a_2.v of the delegate.
 */
package app.concurrent;

import c6.tk;

// Coroutine that hands its completion result back to the wrapped continuation.
public class ResumeContinuation<T> extends ua.a_2<T> implements ia.d_2 {

    public ga.d_2<T> delegate;

    protected ResumeContinuation() {
        super(null, false);
    }

    @Override
    public final boolean I() {
        return true;
    }

    @Override
    public void Z(Object result) {
        delegate.g(androidx.activity.o_2.s(result));
    }

    @Override
    public final ia.d_2 d() {
        ga.d_2<T> delegate = this.delegate;
        // Returns null unless the delegate also implements ia.d_2.
        return delegate instanceof ia.d_2 ? (ia.d_2) delegate : null;
    }

    @Override
    public void h(Object state) {
        tk.o(b1.a_2.v(delegate), androidx.activity.o_2.s(state), null);
    }
}
