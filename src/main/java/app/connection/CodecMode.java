/*
 * Codec direction flags: BOTH's 0x3 is ENCODE's 0x1 ORed with DECODE's 0x2.
 */
package app.connection;

public enum CodecMode {
    ENCODE(0x1),
    DECODE(0x2),
    BOTH(0x3);

    int value;

    CodecMode(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
