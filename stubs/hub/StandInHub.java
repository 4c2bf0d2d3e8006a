/*
 * StandInHub: a plain stand-in for the control hub (not the real service). It is a WebSocket server
 * on 127.0.0.1 (Jetty's) that speaks the ixdetix protocol through the app's own
 * IxdeTixMessageEncoder and IxdeTixMessageDecoder: it offers the control and PPM subprotocols,
 * answers a Login with START_STATUS and START_PPM, ends the session on Goodbye, records the
 * messages (Hello, Login, instances ...) and the PPM level pairs it receives, and sends data-value
 * changes (connect, disconnect, record ...) and contact changes on request.
 */
package hub;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandDataValueChangeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandIxdeTixContactChangeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStartPPMUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStartStatusUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlGoodbyeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlLoginMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageBinaryProtocol;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageDecoder;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.websocket.Decoder;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

public class StandInHub implements AutoCloseable {

    /** In the hub's order of preference, newest first. */
    static final List<String> CONTROL_PROTOCOLS = Arrays.asList("ixdetix-2.1.0", "ixdetix-2.0.0", "ixdetix-1.0.0");
    static final List<String> PPM_PROTOCOLS = Arrays.asList("ixdetix-ppm-1.0.1", "ixdetix-ppm-1.0.0");
    private static final String SUBPROTOCOL_KEY = "com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol";

    /** Every message received on the control sockets, in order. */
    public final BlockingQueue<IxdeTixMessage> received = new LinkedBlockingQueue<>();
    /** Every level pair {A, B} received on the PPM sockets, in order. */
    public final BlockingQueue<byte[]> levels = new LinkedBlockingQueue<>();

    private final Server server;
    private final ServerConnector connector;
    private volatile ControlSocket control;

    /** Listens on 127.0.0.1 at the given port (0: any free one). */
    public StandInHub(int port) throws Exception {
        server = new Server();
        connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) -> {
                    for (String protocol : CONTROL_PROTOCOLS) {
                        if (request.getSubProtocols().contains(protocol)) {
                            response.setAcceptedSubProtocol(protocol);
                            return new ControlSocket(protocol);
                        }
                    }
                    for (String protocol : PPM_PROTOCOLS) {
                        if (request.getSubProtocols().contains(protocol)) {
                            response.setAcceptedSubProtocol(protocol);
                            return new PpmSocket(IxdeTixMessageBinaryProtocol.toCompatibleVersion(protocol));
                        }
                    }
                    return null;
                });
            }
        });
        server.start();
    }

    /** The base URL, e.g. ws://127.0.0.1:8090; the hub answers on any path. */
    public String getUrl() {
        return "ws://127.0.0.1:" + connector.getLocalPort();
    }

    /** Sends a data-value change (connected status, recording status, flags, levels) to the app. */
    public void sendDataValueChange(IxdeTixInstance change) throws IOException {
        control.send(new IxdeTixCommandDataValueChangeMessage<>(change));
    }

    /** Sends a contact change to the app; the encoder sends it only on ixdetix-2.1.0. */
    public void sendContactChange(IxdeTixAddress contact) throws IOException {
        control.send(new IxdeTixCommandIxdeTixContactChangeMessage<>(contact));
    }

    /** Closes the current control socket from the hub's side. */
    public void closeControl() {
        control.session.close(StatusCode.NORMAL, "Closed by the hub");
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    private static IxdeTixMessageDecoder decoderFor(String protocol) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put(SUBPROTOCOL_KEY, protocol);
        IxdeTixMessageDecoder decoder = new IxdeTixMessageDecoder();
        decoder.init(new EndpointConfig() {
            @Override
            public List<Class<? extends Encoder>> getEncoders() {
                return Collections.emptyList();
            }

            @Override
            public List<Class<? extends Decoder>> getDecoders() {
                return Collections.emptyList();
            }

            @Override
            public Map<String, Object> getUserProperties() {
                return properties;
            }
        });
        return decoder;
    }

    private abstract static class Socket implements WebSocketListener {
        volatile Session session;

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
        }

        @Override
        public void onWebSocketText(String message) {
            session.close(StatusCode.BAD_DATA, "Text frames are not part of the protocol");
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
        }

        @Override
        public void onWebSocketError(Throwable cause) {
        }
    }

    private class ControlSocket extends Socket {
        private final IxdeTixMessageEncoder encoder;
        private final IxdeTixMessageDecoder decoder;

        ControlSocket(String protocol) {
            encoder = new IxdeTixMessageEncoder(protocol);
            decoder = decoderFor(protocol);
        }

        @Override
        public void onWebSocketConnect(Session session) {
            super.onWebSocketConnect(session);
            control = this;
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            try {
                IxdeTixMessage message = decoder.decode(ByteBuffer.wrap(payload, offset, len));
                received.add(message);
                if (message instanceof IxdeTixControlLoginMessage) {
                    send(new IxdeTixCommandStartStatusUpdatesMessage());
                    send(new IxdeTixCommandStartPPMUpdatesMessage());
                } else if (message instanceof IxdeTixControlGoodbyeMessage) {
                    session.close(StatusCode.NORMAL, "Goodbye");
                }
            } catch (Exception e) {
                session.close(StatusCode.BAD_DATA, String.valueOf(e));
            }
        }

        /** Jetty allows one blocking send at a time: the hub's own answers and a test's commands take turns. */
        synchronized void send(IxdeTixMessage message) throws IOException {
            try {
                session.getRemote().sendBytes(encoder.encode(message));
            } catch (javax.websocket.EncodeException e) {
                throw new IOException(e);
            }
        }
    }

    /** The first frame is the app's Hello; each one after it is a level pair. */
    private class PpmSocket extends Socket {
        private final IxdeTixMessageDecoder decoder;
        private boolean helloReceived = false;

        PpmSocket(String protocol) {
            decoder = decoderFor(protocol);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            try {
                if (!helloReceived) {
                    decoder.decode(ByteBuffer.wrap(payload, offset, len));
                    helloReceived = true;
                } else {
                    levels.add(Arrays.copyOfRange(payload, offset, offset + len));
                }
            } catch (Exception e) {
                session.close(StatusCode.BAD_DATA, String.valueOf(e));
            }
        }
    }
}
