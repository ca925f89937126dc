package s4;

/** Stand-in for the ads SDK's banner size (width and height in dp). */
public final class f {
    /** The standard 320x50 banner. */
    public static final f i = new f(320, 50);
    /** The size used when the screen size is unknown. */
    public static final f q = new f(320, 50);
    public final int a;
    public final int b;
    /** Set for an adaptive size. */
    public boolean d;

    public f(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
