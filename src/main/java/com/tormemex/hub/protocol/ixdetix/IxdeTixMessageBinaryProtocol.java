/*
 * Static helpers for the IxdeTix binary wire format. They cover single-byte codes for operation
 * types, control commands, command requests, data types and connection or recording status, as
 * well as length-prefixed strings and version-name checks. Each read method takes one byte from
 * the buffer's current position, so callers must call them in the order the fields appear. A null
 * or empty buffer gives null without reading anything, and an unknown code gives null after its
 * byte has already been consumed. The class keeps no state.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class IxdeTixMessageBinaryProtocol {

    /**
     * Writes four bytes in ByteBuffer's default big-endian order, e.g. 258 gives 00 00 01 02.
     */
    public static byte[] encodeInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] encodeByte(byte b) {
        return new byte[] { b };
    }
    /**
     * Keeps only the low eight bits, e.g. 300 gives 300 & 0xFF = 44.
     */
    public static byte[] encodeShortAsByte(short value) {
        return new byte[] { (byte) (value & 0xFF) };
    }

    /**
     * Each flag test passes only when the byte has no bits set outside that flag, and the tests
     * run from CONTROL down to RESULT. For example, 0x20 fails the first two tests and gives
     * COMMAND, while 0x60 fails all four and gives null.
     */
    public static IxdeTixMessage.OperationType readOperationType(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if( (b | (byte) 0b10000000) == (byte) 0b10000000) {
                return IxdeTixMessage.OperationType.CONTROL;
            } else if ((b | 0b01000000) == 0b01000000) {
                return IxdeTixMessage.OperationType.DATA;
            } else if ((b | 0b00100000) == 0b00100000) {
                return IxdeTixMessage.OperationType.COMMAND;
            } else if ((b | 0b00010000) == 0b00010000) {
                return IxdeTixMessage.OperationType.RESULT;
            }
        }
        return null;
    }
    /**
     * Inverse of readOperationType: each type becomes its single flag bit. A null argument throws
     * NullPointerException from the switch.
     */
    public static byte encodeOperationType(IxdeTixMessage.OperationType operationType) {
        switch(operationType) {
            case CONTROL:
                return (byte) 0b10000000;
            case DATA:
                return (byte) 0b01000000;
            case COMMAND:
                return (byte) 0b00100000;
            case RESULT:
                return (byte) 0b00010000;
        }
        return (byte) 0x00;
    }

    public static IxdeTixControlMessage.ControlCommand readControlCommand(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if ( b == 0) {
                return IxdeTixControlMessage.ControlCommand.HELLO_DEVICE_ID;
            }
            else if ( b == 1) {
                return IxdeTixControlMessage.ControlCommand.HELLO_DEVICE_UDID;
            }
            else if ( b == 2) {
                return IxdeTixControlMessage.ControlCommand.LOGIN_USER_ID;
            }
            else if ( b == 3) {
                return IxdeTixControlMessage.ControlCommand.LOGOFF_USER_ID;
            }
            else if ( b == 4) {
                return IxdeTixControlMessage.ControlCommand.GOODBYE;
            }

        }
        return null;
    }


    public static RecordingStatus readRecordingStatus(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if ( b == 0) {
                return RecordingStatus.NOT_RECORDING;
            }
            else if ( b == 1 ) {
                return RecordingStatus.RECORDING;
            }

        }
        return null;
    }

    /**
     * Codes 0 to 6 run from DISCONNECTED to REMOTE_DISCONNECT, e.g. byte 3 gives CONNECTED and
     * byte 7 gives null.
     */
    public static ConnectedStatus readConnectedStatus(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if ( b == 0) {
                return ConnectedStatus.DISCONNECTED;
            }
            else if ( b == 1 ) {
                return ConnectedStatus.CONNECTING;
            }
            else if ( b == 2 ) {
                return ConnectedStatus.RECONNECTING;
            }
            else if ( b == 3 ) {
                return ConnectedStatus.CONNECTED;
            }
            else if ( b == 4 ) {
                return ConnectedStatus.DISCONNECTING;
            }
            else if ( b == 5 ) {
                return ConnectedStatus.ERROR;
            }
            else if ( b == 6 ) {
                return ConnectedStatus.REMOTE_DISCONNECT;
            }

        }
        return null;
    }


    public static IxdeTixCommandMessage.CommandRequest readCommandRequest(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if ( b == 0) {
                return IxdeTixCommandMessage.CommandRequest.START_STATUS_UPDATES;
            }
            else if ( b == 1) {
                return IxdeTixCommandMessage.CommandRequest.STOP_STATUS_UPDATES;
            }
            else if ( b == 2) {
                return IxdeTixCommandMessage.CommandRequest.START_PPM_UPDATES;
            }
            else if ( b == 3) {
                return IxdeTixCommandMessage.CommandRequest.STOP_PPM_UPDATES;
            }
            else if ( b == 4) {
                return IxdeTixCommandMessage.CommandRequest.DATA_VALUE_CHANGE;
            }
            else if ( b == 5){
                return IxdeTixCommandMessage.CommandRequest.IXDETIX_CONTACT_CHANGE;
            }
        }
        return null;
    }

    public static IxdeTixDataMessage.DataType readDataType(ByteBuffer buffer) {
        if(buffer != null && buffer.remaining() > 0) {
            byte b = buffer.get();
            if ( b == 0) {
                return IxdeTixDataMessage.DataType.IXDETIX_INSTANCE;
            }
            else if ( b == 1) {
                return IxdeTixDataMessage.DataType.IXDETIX_ADDRESS;
            }
        }
        return null;
    }

    /**
     * Reads a marker byte (0x0A means ASCII, any other value UTF-8), then a two-byte big-endian
     * signed length, then that many bytes. For example, 0A 00 02 68 69 decodes to "hi".
     */
    public static String readString(ByteBuffer buffer) {
        String string = null;
        if(buffer != null && buffer.remaining() > 0) {
            try {
                String encoding = buffer.get() == (byte) 0x0A ? "ASCII" : "UTF-8";
                short len = buffer.getShort();

                // A length larger than the bytes left makes buffer.get throw
                // BufferUnderflowException, which is not caught. Only UnsupportedEncodingException
                // is swallowed, and it leaves the result null.
                byte[] b = new byte[len];
                buffer.get(b);
                string = new String(b, encoding);
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return string;
    }
    /**
     * Produces the layout readString expects, 3 + n bytes for n encoded bytes, e.g.
     * writeString("hi", "UTF-8") gives 0B 00 02 68 69. An unsupported encoding name returns null.
     */
    public static byte[] writeString(String string, String encoding) {
        byte[] binary = null;
        try {
            byte[] stringBytes = string.getBytes(encoding);

            // The length is stored as a signed short, so only lengths from 0 to 32767 read back as
            // written.
            byte[] stringLength = ByteBuffer.allocate(2).putShort((short) stringBytes.length).array();

            binary = new byte[1 + stringLength.length + stringBytes.length];
            // Only the exact name "ASCII" gets marker 0x0A. Because readString decodes every other
            // marker as UTF-8, only ASCII and UTF-8 text reads back as written.
            binary[0] = "ASCII".equals(encoding) ? (byte) 0x0A : (byte) 0x0B;

            System.arraycopy(stringLength, 0, binary, 1, stringLength.length);
            System.arraycopy(stringBytes, 0, binary, 1+stringLength.length, stringBytes.length);
        } catch (UnsupportedEncodingException ignore) {
        }
        return binary;
    }
    /**
     * Exact, case-sensitive match against the two 2.x names; null gives false.
     */
    public static boolean isIxdetix2Version(String version) {
        return version != null && (version.equals("ixdetix-2.0.0") || version.equals("ixdetix-2.1.0"));
    }
    /**
     * True only for ixdetix-2.1.0, so every version this accepts is also accepted by
     * isIxdetix2Version.
     */
    public static boolean isIxdetix21Version(String version) {
        return version != null && (version.equals("ixdetix-2.1.0"));
    }
    /**
     * Maps the two ppm version names onto their plain equivalents. Any other input, including
     * null, gives ixdetix-2.1.0.
     */
    public static String toCompatibleVersion(String version) {
        if ("ixdetix-ppm-1.0.0".equals(version)) {
            return "ixdetix-1.0.0";
        }
        else if ("ixdetix-ppm-1.0.1".equals(version)) {
            return "ixdetix-2.0.0";
        }
        return "ixdetix-2.1.0";
    }
}
