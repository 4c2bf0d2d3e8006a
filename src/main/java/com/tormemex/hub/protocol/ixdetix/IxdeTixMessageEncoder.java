/*
 * Turns IxdeTix protocol messages into binary WebSocket frames. encode first resolves the
 * negotiated sub-protocol, from the endpoint's user properties or else from the message's own
 * properties. It reuses a payload already cached on the message when that payload's tag matches
 * the sub-protocol; otherwise it dispatches on message type to a private encoder. Control and
 * command encoders fill small fixed-size buffers, while the instance and contact-change encoders
 * build variable-length tagged records in a ByteArrayOutputStream. Every private encoder returns a
 * buffer positioned at the end of its data, so encode flips it once, caches it with the
 * sub-protocol as tag and records its length.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.websocket.EncodeException;

/**
 * One instance holds the sub-protocol it resolved, so every message it encodes after that is
 * shaped for the same sub-protocol.
 */
public class IxdeTixMessageEncoder implements Encoder.Binary<IxdeTixMessage> {

    /**
     * Decides whether the Ixdetix 2 tags are added to instance records and whether contact changes
     * are encoded at all. It is also the tag a cached payload must match to be reused. Once encode
     * resolves it to a non-null value, it is kept for the life of the encoder.
     */
    protected String subProtocol;

    /**
     * Only read for the negotiated sub-protocol key. It holds the endpoint user properties after
     * init, or the first message's properties when init never supplied any.
     */
    protected Map<String, Object> attributes;

    public IxdeTixMessageEncoder() {
        subProtocol = null;
    }

    /**
     * A value given here survives only until init runs, because init sets the field back to null.
     */
    public IxdeTixMessageEncoder(String subProto) {
        subProtocol = subProto;
    }

    /**
     * The four command encoders share a two-byte layout: the operation byte, then a sub-operation.
     * It is 0 for start status, 1 for stop status, 2 for start PPM and 3 for stop PPM. The buffer
     * is allocated at its exact size, so after the two puts its position equals its capacity, as
     * encode's flip expects.
     */
    private ByteBuffer encodeStartPPMUpdates(IxdeTixCommandStartPPMUpdatesMessage msg) {
        int size = 2;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));      // Command Byte (0)
        buffer.put((byte) 2); // Sub-Operation Byte (1)
        return buffer;
    }

    private ByteBuffer encodeStartStatusUpdates(IxdeTixCommandStartStatusUpdatesMessage msg) {
        int size = 2;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));      // Command Byte (0)
        buffer.put((byte) 0); // Sub-Operation Byte (1)
        return buffer;
    }

    private ByteBuffer encodeStopPPMUpdates(IxdeTixCommandStopPPMUpdatesMessage msg) {
        int size = 2;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));      // Command Byte (0)
        buffer.put((byte) 3); // Sub-Operation Byte (1)
        return buffer;
    }

    private ByteBuffer encodeStopStatusUpdates(IxdeTixCommandStopStatusUpdatesMessage msg) {
        int size = 2;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));      // Command Byte (0)
        buffer.put((byte) 1); // Sub-Operation Byte (1)
        return buffer;
    }

    /**
     * Goodbye shares the control operation byte with hello, login and logoff and is told apart by
     * sub-operation 4. Login uses 2 and logoff uses 3.
     */
    private ByteBuffer encodeGoodbye(IxdeTixControlGoodbyeMessage msg) {
        int size = 2;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));      // Control Byte (0)
        buffer.put((byte) 4); // Sub-Operation Byte (1)
        return buffer;
    }

    /**
     * Byte 1 holds the device ID encoding type rather than a sub-operation. With an integer ID
     * such as "42" the frame is 6 bytes: the operation byte, 0, and the 4-byte int. With a string
     * ID it is 2 bytes plus whatever writeString produces.
     */
    private ByteBuffer encodeHello(IxdeTixControlHelloMessage msg) {
        int deviceId = -1;
        byte[] temp = null;
        int deviceIdEncodingType = 0;
        int msgLen = 6;
        if (!msg.getDeviceId().getFromString()) {
            // A value that does not parse as an integer throws NumberFormatException here. That
            // exception is not wrapped in EncodeException.
            deviceId = Integer.valueOf(msg.getDeviceId().getValue());
        }
        else {
            deviceIdEncodingType = 1;
            temp = IxdeTixMessageBinaryProtocol.writeString(msg.getDeviceId().getValue(), "ASCII");
            msgLen = 2 + temp.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(msgLen);
        // BYTE 0 - Control Byte
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));
        // BYTE 1 - Device ID encoding type (0 = integer, 1 = string)
        buffer.put((byte) deviceIdEncodingType);
        // Optional Body
        if (temp == null) {
            // ByteBuffer defaults to big-endian order, so an ID of 42 is written as 00 00 00 2A.
            buffer.putInt(deviceId); // Device ID Integer
        }
        else {
            buffer.put(temp); // Device ID String
        }
        return buffer;
    }

    /**
     * The frame is always 6 bytes: the operation byte, sub-operation 2, and the user ID as a
     * big-endian int. For example, user 7 encodes as op, 02, 00 00 00 07.
     */
    private ByteBuffer encodeLogin(IxdeTixControlLoginMessage msg) {
        int msgLen = 6;
        int userId = msg.getUserId();
        ByteBuffer buffer = ByteBuffer.allocate(msgLen);
        // BYTE 0 - Control Byte
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));
        // BYTE 1 - Sub-Operation Byte
        buffer.put((byte) 2);
        // Optional Body
        buffer.putInt(userId); // User ID
        return buffer;
    }

    /**
     * Same layout as login but with sub-operation 3.
     */
    private ByteBuffer encodeLogoff(IxdeTixControlLogoffMessage msg) {
        int msgLen = 6;
        int userId = msg.getUserId();
        ByteBuffer buffer = ByteBuffer.allocate(msgLen);
        // BYTE 0 - Control Byte
        buffer.put(IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()));
        // BYTE 1 - Sub-Operation Byte
        buffer.put((byte) 3);
        // Optional Body
        buffer.putInt(userId); // User ID
        return buffer;
    }

    /**
     * The three-byte header carries the operation, the offset passed in by encode (5) and a flag
     * byte. A tag byte from 1 to 18 and its value follow for each non-null address field, always
     * in ascending tag order. Host and user name are written as UTF-8, the other strings as ASCII,
     * and the numeric fields through encodeInt. For example, an enabled address with only a host
     * set gives op, 5, 0x08, 1, then the host bytes.
     */
    private ByteBuffer encodeContactChange(IxdeTixCommandIxdeTixContactChangeMessage<?> msg, byte offset) throws EncodeException {
        try {
            byte instanceData = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IxdeTixAddress addr = msg.getAddress();
            // A null enabled value is treated like false. Unlike the instance online flag, there
            // is no separate bit for an explicit false.
            if (addr.getEnabled() != null && addr.getEnabled()) instanceData |= 8;
            byte[] header = new byte[] { IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()), offset, instanceData };
            baos.write(header);
            if (addr.getHost() != null) {
                // write(int) emits only the low 8 bits, which holds every tag value here.
                baos.write(1);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getHost(), "UTF-8"));
            }
            if (addr.getUserName() != null) {
                baos.write(2);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getUserName(), "UTF-8"));
            }
            if (addr.getPassword() != null) {
                baos.write(3);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getPassword(), "ASCII"));
            }
            if (addr.getDisplayName() != null) {
                baos.write(4);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getDisplayName(), "ASCII"));
            }
            if (addr.getDomain() != null) {
                baos.write(5);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getDomain(), "ASCII"));
            }
            if (addr.getProxyHost() != null) {
                baos.write(6);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getProxyHost(), "ASCII"));
            }
            if (addr.getProxyPort() != null) {
                baos.write(7);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getProxyPort()));
            }
            if (addr.getLocalPort() != null) {
                baos.write(8);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getLocalPort()));
            }
            if (addr.getServerAddress() != null) {
                baos.write(9);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getServerAddress(), "ASCII"));
            }
            if (addr.getCallerId() != null) {
                baos.write(10);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getCallerId(), "ASCII"));
            }
            if (addr.getAudioPort() != null) {
                baos.write(11);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getAudioPort()));
            }
            if (addr.getVideoPort() != null) {
                baos.write(12);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getVideoPort()));
            }
            if (addr.getTransport() != null) {
                baos.write(13);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(addr.getTransport(), "ASCII"));
            }
            if (addr.getUnitId() != null) {
                baos.write(14);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getUnitId()));
            }
            if (addr.getPhoneId() != null) {
                baos.write(15);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getPhoneId()));
            }
            if (addr.getIpPort() != null) {
                baos.write(16);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getIpPort()));
            }
            if (addr.getDeviceIndex() != null) {
                baos.write(17);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getDeviceIndex()));
            }
            if (addr.getChannelIndex() != null) {
                baos.write(18);
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(addr.getChannelIndex()));
            }
            // wrap leaves position at 0. Moving it to the limit makes the buffer look freshly
            // written, so encode's flip exposes all of its bytes. Without this step, the flip
            // would set the limit to 0 and yield an empty frame.
            ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
            buffer.position(buffer.limit());
            return buffer;
        } catch (IOException ioe ) {
            // OutputStream.write(byte[]) is declared to throw IOException. Any such failure,
            // including one from the helper calls, is reported as an EncodeException that names
            // this message.
            throw new EncodeException(msg, ioe.getMessage(), ioe);
        }

    }

    /**
     * Layout is a three-byte header (operation, offset, flags), then the device ID if present,
     * then tag-value pairs for each non-null field; tags 14 to 16 only appear for EE instances and
     * tags 17 and 18 only for the Ixdetix 2 sub-protocol.
     */
    private ByteBuffer encodeInstance(IxdeTixInstanceMessage<?> msg, byte offset) throws EncodeException {
        try {
            boolean encodeId = false;
            boolean encodeIdString = false;
            boolean encodeEE = false;
            IxdeTixEEInstance ee = null;
            byte instanceData = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // encode the core instance data
            IxdeTixInstance instance = msg.getInstance();
            // check for EE instance fields
            if (msg instanceof IxdeTixDataIxdeTixEEInstanceMessage) {
                // The cast relies on EE instance messages carrying an IxdeTixEEInstance; ee stays
                // null for all other messages, so tags 14 to 16 are skipped.
                ee = (IxdeTixEEInstance)msg.getInstance();
                encodeEE = true;
            }
            // Flag bits set in this method: 0x80 integer ID, 0x40 string ID, 0x20 auto reconnect,
            // 0x10 EE data, 0x08 online and 0x04 offline. For example, an online EE instance with
            // an integer ID and no auto reconnect gives 0x80|0x10|0x08 = 0x98.
            if (instance.getAutoReconnect()) instanceData |= 32;

            // A null online value sets neither bit, so a reader can tell "unknown" apart from
            // "offline".
            if (instance.getOnline() != null) {
                if (instance.getOnline()) {
                    instanceData |= 8;
                }
                else {
                    instanceData |= 4;
                }
            }

            // At most one of the two ID bits is set. Because the ID that follows the header
            // carries no tag, these bits alone tell a reader whether an ID is present and how it
            // is encoded.
            if (instance.getDeviceId() != null) {
                if (instance.getDeviceId().getFromString()) {
                    // The Device ID is a alphanumeric string
                    encodeIdString = true;
                    instanceData |= 0x40;
                } else {
                    // The Device ID is a Integer value
                    encodeId = true;
                    instanceData |= 0x80;
                }
            }

            // add EE data to the instance record if available
            if (encodeEE) {
                instanceData |= 0x10;
            }

            // BYTES 0 - 2 - Header
            byte[] header = new byte[] { IxdeTixMessageBinaryProtocol.encodeOperationType(msg.getOperationType()), offset, instanceData };
            baos.write(header);

            // An integer ID is parsed from its string value. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            if (encodeId) {
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(Integer.valueOf(instance.getDeviceId().getValue())));
            }
            else if (encodeIdString) {
                baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getDeviceId().getValue(), "ASCII"));
            }
            // Optional Body
            if (instance.getName() != null) {
                baos.write(1);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getName(), "ASCII"));
            }
            if (instance.getSerialNumber() != null) {
                baos.write(2);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getSerialNumber(), "ASCII"));
            }
            if (instance.getFirmwareVersion() != null) {
                baos.write(3);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getFirmwareVersion(), "ASCII"));
            }
            if (instance.getHardwareVersion() != null) {
                baos.write(4);
                baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getHardwareVersion(), "ASCII"));
            }
            if (instance.getConnectionStatus() != null) {
                // The value -1 marks a status the switch does not map; in that case tag 5 is left
                // out entirely. Mapped statuses run from DISCONNECTED 0 up to REMOTE_DISCONNECT 6,
                // so CONNECTING becomes 1 and CONNECTED becomes 3.
                int status = -1;
                switch (instance.getConnectionStatus()) {
                    case CONNECTED: status = 0x3; break;
                    case CONNECTING: status = 0x1; break;
                    case DISCONNECTED: status = 0x0; break;
                    case RECONNECTING: status = 0x2; break;
                    case DISCONNECTING: status = 0x4; break;
                    case ERROR: status = 0x5; break;
                    case REMOTE_DISCONNECT: status = 0x6; break;
                }
                if (status >= 0) {
                    baos.write(5);
                    baos.write(IxdeTixMessageBinaryProtocol.encodeShortAsByte((short) status));
                }
            }
            if (instance.getRecordingStatus() != null) {
                // Same scheme as the connection status: NOT_RECORDING is 0 and RECORDING is 1, and
                // any other value drops tag 6.
                int status = -1;
                switch(instance.getRecordingStatus()) {
                    case NOT_RECORDING:  status = 0x0; break;
                    case RECORDING: status = 0x1; break;
                }
                if (status >= 0) {
                    baos.write(6);
                    baos.write(IxdeTixMessageBinaryProtocol.encodeShortAsByte((short) status));
                }
            }

            if (instance.getSignalLevel() != null) {
                baos.write(7);
                // byteValue narrows to 8 bits, so a level of 300 would be sent as 44. The same
                // narrowing applies to battery, volume, gain and the input and output levels.
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getSignalLevel().byteValue()));
            }

            if (instance.getBatteryLevel() != null) {
                baos.write(8);
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getBatteryLevel().byteValue()));
            }
            
            if (instance.getSessionId() != null) {
                baos.write(9);
                // The session ID and the EE slot go through encodeInt rather than the single-byte
                // encodeByte used for the levels.
                baos.write(IxdeTixMessageBinaryProtocol.encodeInt(instance.getSessionId()));
            }

            if (instance.getVolume() != null) {
                baos.write(10);
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getVolume().byteValue()));
            }

            if (instance.getGain() != null) {
                baos.write(11);
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getGain().byteValue()));
            }

            if (instance.getInputLevel() != null) {
                baos.write(12);
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getInputLevel().byteValue()));
            }

            if (instance.getOutputLevel() != null) {
                baos.write(13);
                baos.write(IxdeTixMessageBinaryProtocol.encodeByte(instance.getOutputLevel().byteValue()));
            }

            // The EE tags come after tag 13 and before the Ixdetix 2 tags, which keeps the whole
            // record in ascending tag order. The EE name and address are written as UTF-8.
            if (ee != null) {
                // add EE data to the instance record if available
                if (ee.getEeSlot() != null) {
                    baos.write(14);
                    baos.write(IxdeTixMessageBinaryProtocol.encodeInt(ee.getEeSlot()));
                }
                if (ee.getEeName() != null) {
                    baos.write(15);
                    baos.write(IxdeTixMessageBinaryProtocol.writeString(ee.getEeName(), "UTF-8"));
                }
                if (ee.getEeAddress() != null) {
                    baos.write(16);
                    baos.write(IxdeTixMessageBinaryProtocol.writeString(ee.getEeAddress(), "UTF-8"));
                }
            }

            // add Ixdetix 2 data to the instance record if available
            if (IxdeTixMessageBinaryProtocol.isIxdetix2Version(subProtocol)) {
                byte instanceExtraData = 0;
                if (instance.getMuted() != null) {
                    if (instance.getMuted()) {
                        instanceExtraData |= 32;
                    }
                    else {
                        instanceExtraData |= 16;
                    }
                }
                if (instance.getEchoCancel() != null) {
                    if (instance.getEchoCancel()) {
                        instanceExtraData |= 8;
                    }
                    else {
                        instanceExtraData |= 4;
                    }
                }
                if (instance.getHold() != null) {
                    if (instance.getHold()) {
                        instanceExtraData |= 2;
                    }
                    else {
                        instanceExtraData |= 1;
                    }
                }
                // When all three properties are null the byte stays 0, and tag 17 is omitted
                // instead of being sent empty.
                if (instanceExtraData != 0) {
                    baos.write(17);
                    baos.write(instanceExtraData);
                }
                if (instance.getLabel() != null) {
                    baos.write(18);
                    baos.write(IxdeTixMessageBinaryProtocol.writeString(instance.getLabel(), "ASCII"));
                }
            }

            // Positioned at the limit for the same reason as in the contact-change encoder, so
            // that encode's flip exposes the whole record.
            ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
            buffer.position(buffer.limit());
            return buffer;
        } catch (IOException ioe ) {
            throw new EncodeException(msg, ioe.getMessage(), ioe);
        }
    }

    /**
     * The sub-protocol is reset even when the constructor supplied one. encode then resolves it
     * lazily from these user properties on its first call.
     */
    @Override
    public void init(EndpointConfig config) {
        subProtocol = null;
        attributes = config.getUserProperties();
    }

    /**
     * The result is null, with a length of 0 set on the message, for types the dispatch does not
     * cover and for contact changes outside the Ixdetix 2.1 sub-protocol.
     */
    @Override
    public ByteBuffer encode(IxdeTixMessage msg) throws EncodeException {
        // If the key is absent the field stays null, and this lookup repeats on every later call
        // until a value appears.
        if (subProtocol == null && attributes != null) {
            subProtocol = (String)attributes.get("com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol");
        }
        else if (subProtocol == null && attributes == null && msg.getProperties() != null) {
            attributes = msg.getProperties();
            subProtocol = (String)attributes.get("com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol");
        }
        ByteBuffer buffer = msg.getPayload();
        // A cached payload is reused only when its tag equals the sub-protocol, with both null
        // counting as equal. A payload tagged "X" with a null sub-protocol fails the second test,
        // and one with a null tag under sub-protocol "Y" fails the first; either way the message
        // is encoded again.
        if (buffer != null &&
                ((subProtocol != null && !subProtocol.equals(msg.getTag())) ||
                        (msg.getTag() != null && !msg.getTag().equals(subProtocol)))) {
            buffer = null;
        }
        if (buffer == null) {
            if (msg instanceof IxdeTixControlMessage)  {
                if (msg instanceof IxdeTixControlHelloMessage) {
                    buffer = encodeHello((IxdeTixControlHelloMessage)msg);
                } else if (msg instanceof IxdeTixControlLoginMessage) {
                    buffer = encodeLogin((IxdeTixControlLoginMessage) msg);
                } else if (msg instanceof IxdeTixControlLogoffMessage) {
                    buffer = encodeLogoff((IxdeTixControlLogoffMessage) msg);
                } else if (msg instanceof IxdeTixControlGoodbyeMessage) {
                    buffer = encodeGoodbye((IxdeTixControlGoodbyeMessage) msg);
                }
            } else if (msg instanceof IxdeTixDataMessage) {
                if (msg instanceof IxdeTixDataIxdeTixInstanceMessage) {
                    // The second header byte tells record kinds apart: 0 for a data instance, 4
                    // for a data value change command and 5 for a contact change.
                    buffer = encodeInstance((IxdeTixInstanceMessage)msg, (byte) 0);
                }
            } else if (msg instanceof IxdeTixCommandMessage) {
                if (msg instanceof IxdeTixCommandStartStatusUpdatesMessage) {
                    buffer = encodeStartStatusUpdates((IxdeTixCommandStartStatusUpdatesMessage)msg);
                } else if (msg instanceof IxdeTixCommandStopStatusUpdatesMessage) {
                    buffer = encodeStopStatusUpdates((IxdeTixCommandStopStatusUpdatesMessage)msg);
                } else if (msg instanceof IxdeTixCommandStartPPMUpdatesMessage) {
                    buffer = encodeStartPPMUpdates((IxdeTixCommandStartPPMUpdatesMessage)msg);
				} else if (msg instanceof IxdeTixCommandStopPPMUpdatesMessage) {
                    buffer = encodeStopPPMUpdates((IxdeTixCommandStopPPMUpdatesMessage)msg);
                } else if (msg instanceof IxdeTixCommandDataValueChangeMessage) {
                    // The cast assumes a data value change message is also an
                    // IxdeTixInstanceMessage; it then shares the instance record layout, with
                    // offset 4.
                    buffer = encodeInstance((IxdeTixInstanceMessage)msg, (byte) 4);
                } else if (msg instanceof IxdeTixCommandIxdeTixContactChangeMessage) {
                    // Contact changes are only encoded when the sub-protocol reports version 2.1.
                    // Otherwise buffer stays null and nothing is sent.
                    if (IxdeTixMessageBinaryProtocol.isIxdetix21Version(subProtocol)) {
                        buffer = encodeContactChange((IxdeTixCommandIxdeTixContactChangeMessage<?>) msg, (byte) 5);
                    }
                }
            }
            if (buffer != null) {
                // flip sets the limit to the written end and rewinds the position to 0. Only
                // freshly encoded buffers reach this point; a reused cached payload is returned as
                // it is stored.
                buffer.flip();
                // Tagging the cache with the sub-protocol lets a later encode of the same message
                // skip re-encoding, as long as the sub-protocol has not changed.
                msg.setPayload(buffer, subProtocol);
            }
        }
        // The length is the number of readable bytes, for example 6 for a login and 2 for any
        // start or stop command.
        msg.setLength((buffer != null) ? buffer.remaining() : 0l);
        return buffer;
    }

    /**
     * The encoder holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }

}
