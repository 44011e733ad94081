package shark;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing ids from 1; Counter does the same for bytes, wrapping around.
 */
public class IdGenerator {
    private final AtomicInteger value = new AtomicInteger();

    public int nextId() {
        // The first id is 1. Past Integer.MAX_VALUE the ids turn negative.
        return value.incrementAndGet();
    }

    public static class Counter {
        private final AtomicInteger value = new AtomicInteger();

        public byte nextByte() {
            // Keeps the low 8 bits: 127 then -128, 255 gives -1, and 256 gives 0.
            return (byte) value.incrementAndGet();
        }
    }
}
