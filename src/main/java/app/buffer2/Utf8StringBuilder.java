/*
 * Same decoding as Utf8StringBuffer, but backed by an unsynchronized StringBuilder. Each
 * constructor keeps a typed reference to the appendable the superclass holds, and only toString
 * runs checkState.
 */
package app.buffer2;

import org.eclipse.jetty.util.Utf8Appendable;

public class Utf8StringBuilder extends Utf8Appendable {
    final StringBuilder buffer;

    public Utf8StringBuilder()
    {
        super(new StringBuilder());
        buffer = (StringBuilder)_appendable;
    }

    @Override
    public String toString() {
        checkState();
        return buffer.toString();
    }

    public Utf8StringBuilder(int capacity) {
        super(new StringBuilder(capacity));
        buffer = (StringBuilder)_appendable;
    }

    @Override
    public int length() {
        return buffer.length();
    }

    @Override
    public String getPartialString() {
        return buffer.toString();
    }
}
