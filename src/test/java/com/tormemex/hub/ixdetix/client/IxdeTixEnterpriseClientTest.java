package com.tormemex.hub.ixdetix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlHelloMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlLoginMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixDataIxdeTixEEInstanceMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ixdetix.HubClientLoggerProvider;
import app.ixdetix.HubClientContainer;
import app.ixdetix.service.HubUrls;
import hub.StandInHub;

/**
 * Every wait on the hub or the listener is bounded, so a lost message fails the test instead of
 * hanging it.
 */
public class IxdeTixEnterpriseClientTest {

    private StandInHub hub;
    private IxdeTixEnterpriseClient client;
    /** What the hub told the app, as "callback value". */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    /**
     * Fixed device values the tests assert on. Input level 50 reaches the full instance, the PPM
     * pair 1 and 2 is what setup waits for, and the null EE address arrives as "".
     */
    private final IxdeTixEnterpriseClientDataSource device = new IxdeTixEnterpriseClientDataSource() {
        public String getName() { return "Android"; }
        public String getSerialNumber() { return "maker"; }
        public String getFirmwareVersion() { return "15"; }
        public String getHardwareVersion() { return "model"; }
        public String getLabel() { return "3.6.0"; }
        public ConnectedStatus getConnectionStatus() { return ConnectedStatus.DISCONNECTED; }
        public RecordingStatus getRecordingStatus() { return RecordingStatus.NOT_RECORDING; }
        public boolean getOnline() { return true; }
        public boolean getHold() { return false; }
        public boolean getEchoCancel() { return false; }
        public boolean getMuted() { return true; }
        public byte getSignalLevel() { return 90; }
        public byte getBatteryLevel() { return 80; }
        public int getSessionId() { return 64; }
        public byte getVolume() { return 0; }
        public byte getGain() { return 0; }
        public byte getInputLevel() { return 50; }
        public byte getOutputLevel() { return 60; }
        public int getEeSlot() { return 11; }
        public String getEeName() { return "Studio A"; }
        public String getEeAddress() { return null; }
        public byte getPpmLeft() { return 1; }
        public byte getPpmRight() { return 2; }
    };

    /**
     * Each callback posts to heard, so tests can check both which callbacks ran and in what order.
     * Flags and levels are posted as text, and the contact as the object itself.
     */
    private final IxdeTixEnterpriseClientListener listener = new IxdeTixEnterpriseClientListener() {
        public void onContactChanged(IxdeTixAddress contact) { heard.add(contact); }
        public void onOnlineChanged(Boolean flag) { heard.add("online " + flag); }
        public void onMutedChanged(Boolean flag) { heard.add("muted " + flag); }
        public void onHoldChanged(Boolean flag) { heard.add("hold " + flag); }
        public void onEchoCancelChanged(Boolean flag) { heard.add("echoCancel " + flag); }
        public void onInputLevelChanged(Byte level) { heard.add("input " + level); }
        public void onOutputLevelChanged(Byte level) { heard.add("output " + level); }
        public void onConnectedStatusChanged(ConnectedStatus status) { heard.add("connected " + status); }
        public void onRecordingStatusChanged(RecordingStatus status) { heard.add("recording " + status); }
    };

    @Before
    public void startHubAndClient() throws Exception {
        hub = new StandInHub(0);
        // Set before the HubUrls calls below, which build the client's URIs. stop() clears it
        // again.
        System.setProperty("reportit.hub.production", hub.getUrl());
        // "udid-1" and 42 are the device id and user id that assertLogsIn expects in the hello and
        // login messages.
        client = new IxdeTixEnterpriseClient("udid-1", 42, device, listener, HubClientContainer.create(), new HubClientLoggerProvider(),
                new URI(HubUrls.getPrimaryControlUrl()), new URI(HubUrls.getPrimaryPpmUrl()),
                new URI(HubUrls.getSecondaryControlUrl()), new URI(HubUrls.getSecondaryPpmUrl()),
                new URI(HubUrls.getTertiaryControlUrl()), new URI(HubUrls.getTertiaryPpmUrl()));
        client.start();
        // On START_PPM the PPM socket opens and sends the device's levels: the hub's requests are handled.
        assertArrayEquals(new byte[] {1, 2}, hub.levels.poll(5, TimeUnit.SECONDS));
    }

    @After
    public void stop() throws Exception {
        client.stop();
        hub.close();
        // Cleared last, so a client still running cannot be left with this test's hub address.
        System.clearProperty("reportit.hub.production");
    }

    /**
     * Returns null after 5 s with nothing received. Callers then fail on a NullPointerException or
     * a failed assertion rather than waiting forever.
     */
    private IxdeTixMessage nextMessage() throws InterruptedException {
        return hub.received.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Hello must come first and login second. Any other message in either place fails the cast.
     */
    private void assertLogsIn() throws InterruptedException {
        assertEquals("udid-1", ((IxdeTixControlHelloMessage) nextMessage()).getDeviceId().getValue());
        assertEquals(Integer.valueOf(42), ((IxdeTixControlLoginMessage) nextMessage()).getUserId());
    }

    private IxdeTixEEInstance nextInstance() throws InterruptedException {
        return ((IxdeTixDataIxdeTixEEInstanceMessage) nextMessage()).getInstance();
    }

    @Test
    public void logsInThenSendsTheFullInstanceAndPartialOnes() throws Exception {
        assertLogsIn();
        // The first data message after login carries every field of the device.
        IxdeTixEEInstance full = nextInstance();
        assertEquals("udid-1", full.getDeviceId().getValue());
        assertEquals("Android", full.getName());
        assertEquals(ConnectedStatus.DISCONNECTED, full.getConnectionStatus());
        assertEquals(Byte.valueOf((byte) 50), full.getInputLevel());
        assertEquals("Studio A", full.getEeName());
        // A null EE address from the device arrives as an empty string.
        assertEquals("", full.getEeAddress());
        // Version 2 fields: the negotiated ixdetix-2.1.0 reached the app's encoder and the hub's decoder.
        assertEquals(Boolean.TRUE, full.getMuted());
        assertEquals("3.6.0", full.getLabel());

        // Each call sends its own partial instance, in call order. Fields outside that update
        // decode as null, as the asserts below check.
        client.sendDeviceStatus(ConnectedStatus.CONNECTED);
        client.sendEeInfo(12, "Studio B", "10.0.0.9");
        IxdeTixEEInstance status = nextInstance();
        assertEquals(ConnectedStatus.CONNECTED, status.getConnectionStatus());
        assertNull(status.getName());
        IxdeTixEEInstance contact = nextInstance();
        assertEquals(Integer.valueOf(12), contact.getEeSlot());
        assertEquals("10.0.0.9", contact.getEeAddress());
        assertNull(contact.getConnectionStatus());
    }

    @Test
    public void streamsPpmLevelPairsOnceTheHubAsks() throws Exception {
        byte[] pair = null;
        // The first pair can arrive before the client holds its PPM socket; repeats are not resent.
        for (int i = 0; i < 50 && pair == null; i++) {
            client.sendPpmLevels((byte) 30, (byte) 40);
            pair = hub.levels.poll(100, TimeUnit.MILLISECONDS);
        }
        assertArrayEquals(new byte[] {30, 40}, pair);
        // This pair equals the last one sent, so nothing goes out. The next pair the hub sees must
        // be {31, 40}.
        client.sendPpmLevels((byte) 30, (byte) 40);
        client.sendPpmLevels((byte) 31, (byte) 40);
        assertArrayEquals(new byte[] {31, 40}, hub.levels.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void hubCommandsReachTheListener() throws Exception {
        assertLogsIn();
        IxdeTixInstance connect = new IxdeTixInstance();
        connect.setConnectionStatus(ConnectedStatus.CONNECTING);
        connect.setMuted(false);
        connect.setSignalLevel((byte) 70);
        // Listener calls come in the client's order, not the order the fields were set. The signal
        // level reaches the listener through onOutputLevelChanged.
        hub.sendDataValueChange(connect);
        assertEquals("connected CONNECTING", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("output 70", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("muted false", heard.poll(5, TimeUnit.SECONDS));

        IxdeTixInstance record = new IxdeTixInstance();
        record.setRecordingStatus(RecordingStatus.RECORDING);
        hub.sendDataValueChange(record);
        assertEquals("recording RECORDING", heard.poll(5, TimeUnit.SECONDS));

        IxdeTixAddress contact = new IxdeTixAddress();
        contact.setHost("127.0.0.1");
        contact.setDeviceIndex(5);
        contact.setIpPort(5004);
        hub.sendContactChange(contact);
        IxdeTixAddress selected = (IxdeTixAddress) heard.poll(5, TimeUnit.SECONDS);
        assertEquals("127.0.0.1", selected.getHost());
        assertEquals(Integer.valueOf(5), selected.getDeviceIndex());
        assertEquals(Integer.valueOf(5004), selected.getIpPort());
    }

    @Test
    public void reconnectsAndLogsInAgainWhenTheHubCloses() throws Exception {
        assertLogsIn();
        assertTrue(nextMessage() instanceof IxdeTixDataIxdeTixEEInstanceMessage);
        // Only the control connection is closed. The client must reconnect and send hello, login
        // and a full instance again.
        hub.closeControl();
        assertLogsIn();
        assertTrue(nextMessage() instanceof IxdeTixDataIxdeTixEEInstanceMessage);
    }
}
