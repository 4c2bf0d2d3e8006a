/*
 * Collects decoded UTF-8 text in a StringBuffer through Jetty's Utf8Appendable. toString and
 * getBuffer run checkState first, while length and getPartialString read the text without that
 * check.
 */
package app.buffer2;

import org.eclipse.jetty.util.Utf8Appendable;

public class Utf8StringBuffer extends Utf8Appendable {
    final StringBuffer buffer;

    public Utf8StringBuffer(int initialCapacity) {
        super(new StringBuffer(initialCapacity));
        buffer = (StringBuffer)_appendable;
    }

    public StringBuffer getBuffer() {
        checkState();
        return buffer;
    }

    @Override
    public String toString() {
        checkState();
        return buffer.toString();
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
