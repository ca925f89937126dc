package a8;

/** Stand-in for the consent SDK's form-loaded listener. */
public interface i_2 {
    void d(b_2 loadedForm);
}
