package c6;

/** Stand-in for the ads SDK internal holder of {@link ul1}. */
public final class d30 {
    public static final ul1 b = new ul1();
}
