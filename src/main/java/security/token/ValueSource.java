package security.token;

import q6.i_2;

/**
 * Named source of a string value delivered asynchronously.
 */
public interface ValueSource {

    i_2<String> valueAsync();

    void reset();

    String name();
}
