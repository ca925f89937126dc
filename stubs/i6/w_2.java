package i6;

/** Stand-in for the ads SDK's full-screen content callback (clicked, dismissed, failed to show, impression, shown). */
public abstract class w_2 {
    public void j() {
    }

    public void k() {
    }

    public void m(s4.a_2 adError) {
    }

    public void n() {
    }

    public void p() {
    }
}
