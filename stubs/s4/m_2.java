package s4;

/** Stand-in for the ads SDK's earned-reward listener; the app's own handler implements it. */
public interface m_2 {
    void i();
}
