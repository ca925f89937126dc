package a8;

/** Stand-in for the consent SDK's (UMP) loaded consent form. */
public interface b_2 {
}
