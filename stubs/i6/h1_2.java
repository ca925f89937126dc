package i6;

/** Stand-in for the consent SDK's internal form error; a() gives the error the dismiss callback gets. */
public final class h1_2 {
    public final int code;
    public final String message;

    public h1_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public s4.a_2 a() {
        return new s4.a_2(code, message);
    }
}
