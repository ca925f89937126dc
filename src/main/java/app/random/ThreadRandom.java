package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import oa.a_2;

/**
 * Hands out the calling thread's own generator, so threads never contend on one Random.
 */
public final class ThreadRandom extends a_2 {
    @Override
    public final Random b() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
