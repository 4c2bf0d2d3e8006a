package app.buffer2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class RingBufferTest {
    /** A fixed buffer of five whose head is at slot {@code head}, holding the given items. */
    private static RingBuffer<String> wrapped(int head, String... items) {
        RingBuffer<String> buffer = new RingBuffer<>(5, 0, null);
        // Each add then poll moves the head one slot, so the items start at slot head.
        for (int i = 0; i < head; i++) {
            buffer.add("gone");
            buffer.poll();
        }
        buffer.addAll(Arrays.asList(items));
        return buffer;
    }

    @Test
    public void insertThatFillsTheBufferBeforeTheTailKeepsTheOldest() {
        // a,b,c,d in slots 3,4,0,1; the new item goes before d, in slot 1.
        RingBuffer<String> buffer = wrapped(3, "a", "b", "c", "d");
        // Index 3 is a position counted from the head, not a slot number. Five items fill the
        // buffer and nothing is dropped.
        buffer.add(3, "e");
        assertEquals(Arrays.asList("a", "b", "c", "e", "d"), new ArrayList<>(buffer));
    }

    @Test
    public void insertThatFillsTheBufferInTheWrappedRunKeepsTheOldest() {
        // a,b,c,d in slots 2,3,4,0; the new item goes before b, in slot 3.
        RingBuffer<String> buffer = wrapped(2, "a", "b", "c", "d");
        // Position 1 lands in slot 3, before the run wraps at slot 4.
        buffer.add(1, "e");
        assertEquals(Arrays.asList("a", "e", "b", "c", "d"), new ArrayList<>(buffer));
    }
}
