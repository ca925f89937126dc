package c5;

/** Stand-in for the ads SDK's full-screen ad load callback: l on failure, o with the loaded ad. */
public abstract class b_2 {
    public void l(s4.j_2 loadAdError) {
    }

    public void o(Object ad) {
    }
}
