/*
 * Contract for writing a textual dump to an Appendable using an indent string.
 */
package app.lifecycle;

import java.io.IOException;

public interface Dumpable {
    void dump(Appendable out, String indent) throws IOException;
}
