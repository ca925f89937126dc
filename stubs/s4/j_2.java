package s4;

/** Stand-in for the ads SDK's load error; code 3 is "no fill", 1 an invalid request. */
public final class j_2 extends a_2 {
    public j_2(int code, String message) {
        super(code, message);
    }
}
