package com.tormemex.hub.protocol.ixdetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.websocket.Decoder;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

/**
 * Each message is encoded and decoded under a named protocol version. The fields on the wire
 * depend on that version.
 */
public class IxdeTixMessageCodecTest {

    /**
     * The decoder learns the version from the endpoint's user properties under this key. The
     * encoder takes it in its constructor, and here both get the same version.
     */
    private static IxdeTixMessage roundTrip(IxdeTixMessage message, String protocol) throws Exception {
        final Map<String, Object> properties =
                Collections.singletonMap("com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol", protocol);
        IxdeTixMessageDecoder decoder = new IxdeTixMessageDecoder();
        decoder.init(new EndpointConfig() {
            public List<Class<? extends Encoder>> getEncoders() { return Collections.emptyList(); }
            public List<Class<? extends Decoder>> getDecoders() { return Collections.emptyList(); }
            public Map<String, Object> getUserProperties() { return properties; }
        });
        return decoder.decode(new IxdeTixMessageEncoder(protocol).encode(message));
    }

    /**
     * Encodes under 2.1.0 and copies only the buffer's remaining bytes, so two messages can be
     * compared byte for byte.
     */
    private static byte[] bytes(IxdeTixMessage message) throws Exception {
        ByteBuffer buffer = new IxdeTixMessageEncoder("ixdetix-2.1.0").encode(message);
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    @Test
    public void controlAndBareCommandsRoundTrip() throws Exception {
        String v1 = "ixdetix-1.0.0";
        assertEquals("A1B2", ((IxdeTixControlHelloMessage) roundTrip(new IxdeTixControlHelloMessage("A1B2"), v1)).getDeviceId().getValue());
        // A numeric device id decodes to "77" with getFromString false, so its numeric form
        // survives the round trip.
        IxdeTixControlHelloMessage hello = (IxdeTixControlHelloMessage) roundTrip(new IxdeTixControlHelloMessage(77), v1);
        assertEquals("77", hello.getDeviceId().getValue());
        assertEquals(false, hello.getDeviceId().getFromString());
        assertEquals(Integer.valueOf(42), ((IxdeTixControlLoginMessage) roundTrip(new IxdeTixControlLoginMessage(42), v1)).getUserId());
        assertEquals(Integer.valueOf(42), ((IxdeTixControlLogoffMessage) roundTrip(new IxdeTixControlLogoffMessage(42), v1)).getUserId());
        assertTrue(roundTrip(new IxdeTixControlGoodbyeMessage(), v1) instanceof IxdeTixControlGoodbyeMessage);
        assertTrue(roundTrip(new IxdeTixCommandStartStatusUpdatesMessage(), v1) instanceof IxdeTixCommandStartStatusUpdatesMessage);
        assertTrue(roundTrip(new IxdeTixCommandStopStatusUpdatesMessage(), v1) instanceof IxdeTixCommandStopStatusUpdatesMessage);
        assertTrue(roundTrip(new IxdeTixCommandStartPPMUpdatesMessage(), v1) instanceof IxdeTixCommandStartPPMUpdatesMessage);
        assertTrue(roundTrip(new IxdeTixCommandStopPPMUpdatesMessage(), v1) instanceof IxdeTixCommandStopPPMUpdatesMessage);
    }

    /**
     * Every field is set, the version-2 ones included, so each one must appear on the wire under
     * its tag.
     */
    private static IxdeTixEEInstance fullInstance() {
        IxdeTixEEInstance instance = new IxdeTixEEInstance("A1B2");
        instance.setName("name");
        instance.setSerialNumber("serial");
        instance.setFirmwareVersion("firmware");
        instance.setHardwareVersion("hardware");
        instance.setConnectionStatus(ConnectedStatus.RECONNECTING);
        instance.setRecordingStatus(RecordingStatus.RECORDING);
        instance.setOnline(true);
        instance.setSignalLevel((byte) 7);
        instance.setBatteryLevel((byte) 8);
        instance.setSessionId(9);
        instance.setVolume((byte) 10);
        instance.setGain((byte) 11);
        instance.setInputLevel((byte) 12);
        instance.setOutputLevel((byte) 13);
        instance.setEeSlot(14);
        instance.setEeName("ee name");
        instance.setEeAddress("ee address");
        instance.setMuted(true);
        instance.setEchoCancel(false);
        instance.setHold(true);
        instance.setLabel("label");
        return instance;
    }

    /** Each field is decoded under its own tag: encoding the decoded copy gives the same bytes. */
    @Test
    public void instancesRoundTripFieldByField() throws Exception {
        IxdeTixDataIxdeTixEEInstanceMessage data = new IxdeTixDataIxdeTixEEInstanceMessage(fullInstance());
        IxdeTixEEInstance decoded = ((IxdeTixDataIxdeTixEEInstanceMessage) roundTrip(data, "ixdetix-2.1.0")).getInstance();
        assertEquals(Byte.valueOf((byte) 12), decoded.getInputLevel());
        assertEquals("ee address", decoded.getEeAddress());
        assertEquals(Boolean.FALSE, decoded.getEchoCancel());
        // The byte comparison catches a field that was dropped or read under the wrong tag, even
        // one not asserted above.
        assertArrayEquals(bytes(data), bytes(new IxdeTixDataIxdeTixEEInstanceMessage(decoded)));

        // The same instance is sent as a data-value-change command. Its decoded instance is read
        // through the IxdeTixInstance type.
        IxdeTixCommandDataValueChangeMessage<IxdeTixInstance> change = new IxdeTixCommandDataValueChangeMessage<>(fullInstance());
        IxdeTixInstance changed = ((IxdeTixCommandDataValueChangeMessage<?>) roundTrip(change, "ixdetix-2.1.0")).getInstance();
        assertEquals(ConnectedStatus.RECONNECTING, changed.getConnectionStatus());
        assertArrayEquals(bytes(change), bytes(new IxdeTixCommandDataValueChangeMessage<>(changed)));
    }

    /** Before version 2 the muted, echo-cancel, hold and label fields stay off the wire. */
    @Test
    public void version1InstancesLeaveOutTheVersion2Fields() throws Exception {
        // Encoded and decoded under 1.0.0. The name still survives, but the version-2 fields come
        // back null.
        IxdeTixInstance decoded = ((IxdeTixDataIxdeTixEEInstanceMessage) roundTrip(
                new IxdeTixDataIxdeTixEEInstanceMessage(fullInstance()), "ixdetix-1.0.0")).getInstance();
        assertEquals("name", decoded.getName());
        assertNull(decoded.getMuted());
        assertNull(decoded.getLabel());
    }

    @Test
    public void contactChangesRoundTripOnVersion21Only() throws Exception {
        IxdeTixAddress address = new IxdeTixAddress();
        address.setEnabled(true);
        address.setHost("host");
        address.setUserName("user");
        address.setPassword("SIP");
        address.setDisplayName("TLR5200");
        address.setDomain("domain");
        address.setProxyHost("proxy");
        address.setProxyPort(7);
        address.setLocalPort(8);
        address.setServerAddress("VIA_ANY");
        address.setCallerId("caller");
        address.setAudioPort(11);
        address.setVideoPort(12);
        address.setTransport("udp");
        address.setUnitId(14);
        address.setPhoneId(15);
        address.setIpPort(16);
        address.setDeviceIndex(17);
        address.setChannelIndex(18);
        IxdeTixCommandIxdeTixContactChangeMessage<IxdeTixAddress> change = new IxdeTixCommandIxdeTixContactChangeMessage<>(address);
        IxdeTixAddress decoded = ((IxdeTixCommandIxdeTixContactChangeMessage<?>) roundTrip(change, "ixdetix-2.1.0")).getAddress();
        assertEquals("user", decoded.getUserName());
        assertEquals(Integer.valueOf(16), decoded.getIpPort());
        assertArrayEquals(bytes(change), bytes(new IxdeTixCommandIxdeTixContactChangeMessage<>(decoded)));

        // Under 2.0.0 the encoder returns null for a contact change instead of a buffer.
        assertNull(new IxdeTixMessageEncoder("ixdetix-2.0.0").encode(change));
    }
}
