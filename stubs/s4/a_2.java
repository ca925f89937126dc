package s4;

/** Stand-in for the ads SDK's error (code and message); the ads, rewarded and consent stand-ins report it. */
public class a_2 {
    public final int a;
    public final String b;

    public a_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
