/*
 * WebSocket client endpoint that exchanges encoded protocol messages with a hub on behalf of one
 * device. connect builds the socket and hands it to the container. On open, the socket records the
 * negotiated subprotocol in the session's user properties, schedules a ping every 15 s and sends a
 * Hello carrying the device id. Incoming commands are routed to the listener, and a start-status
 * command also pushes the data source's current instance; login, logoff, sendInstance and
 * disconnect send control and data messages on the open session. On close the pinger stops, the
 * session is cleared and awaitClosed is released.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandDataValueChangeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStartPPMUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStartStatusUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStopPPMUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandStopStatusUpdatesMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixCommandIxdeTixContactChangeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlGoodbyeMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlHelloMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlLoginMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixControlLogoffMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixDataIxdeTixEEInstanceMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixDataIxdeTixInstanceMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageDecoder;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageEncoder;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstanceDeviceId;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.WebSocketContainer;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;

/**
 * The container encodes and decodes IxdeTixMessage objects with these classes and offers these
 * subprotocols to the server in this order; the one chosen is read back in onWebSocketConnect.
 */
@ClientEndpoint(
        decoders= {IxdeTixMessageDecoder.class},
        encoders= {IxdeTixMessageEncoder.class},
        subprotocols={
                "ixdetix-2.1.0",
                "ixdetix-2.0.0",
                "ixdetix-1.0.0"})
public class IxdeTixClientSocket {


    // Set in onWebSocketConnect and cleared in onWebSocketClose. The send methods dereference it
    // without a null check, so a call before open or after close ends in their catch block and is
    // only logged.
    Session session;
    // A single-thread scheduler is created for each connection to run the ping task; it is shut
    // down and set to null on close.
    ScheduledExecutorService executor;
    ScheduledFuture<?> pingTask;
    // Null until the socket opens; awaitClosed and onWebSocketClose dereference it, so they
    // must not run before onWebSocketConnect.
    private CountDownLatch closedLatch = null;

    private final IxdeTixClientLogger logger;

    // Holds the id from the last successful login, or null when not logged in. Null makes logoff a
    // no-op and keeps disconnect from sending a Logoff.
    private Integer loginId = null;

    IxdeTixInstanceDeviceId deviceId;
    // Optional: every use is guarded by a null check, so a socket without a listener still
    // connects and answers start-status.
    IxdeTixClientSocketListener listener;
    // Dereferenced without a null check when a start-status command arrives, so it must be set for
    // that command to work.
    IxdeTixClientSocketDataSource dataSource;


    // Returns null after logging if deployment or the connection fails, so callers must check the
    // result before using the socket.
    public static IxdeTixClientSocket connect(WebSocketContainer container, URI uri, IxdeTixInstanceDeviceId deviceId, IxdeTixClientSocketDataSource dataSource, IxdeTixClientSocketListener listener, IxdeTixClientLoggerProvider loggerProvider) {

        final IxdeTixClientSocket socket = new IxdeTixClientSocket(deviceId, dataSource, listener, loggerProvider);

        try {
            // The returned session is ignored because onWebSocketConnect stores it on this
            // endpoint.
            container.connectToServer(socket, uri);
            return socket;
        } catch (DeploymentException e) {
            socket.logger.logError(e.getMessage(), e);
        } catch (IOException e) {
            socket.logger.logError(e.getMessage(), e);
        }
        return null;
    }

    // Only stores the collaborators and fetches a logger; loggerProvider must be non-null. No
    // connection is made here, so session stays null until the container opens one.
    public IxdeTixClientSocket(IxdeTixInstanceDeviceId deviceId, IxdeTixClientSocketDataSource dataSource, IxdeTixClientSocketListener listener, IxdeTixClientLoggerProvider loggerProvider) {
        this.deviceId = deviceId;
        this.dataSource = dataSource;
        this.listener = listener;
        logger = loggerProvider.getLogger(IxdeTixClientSocket.class);
    }

    // Sends Logoff if logged in, then Goodbye, over the blocking remote. It does not close the
    // session itself; awaitClosed waits for onWebSocketClose. A Logoff failure is caught inside
    // logoff, so the Goodbye is still attempted.
    public void disconnect() {
        if (session!=null) {
            try {
                if (loginId!=null)
                    logoff();
                IxdeTixMessage ixdeTixMessage = new IxdeTixControlGoodbyeMessage();
                // Each outgoing message gets the session's user properties, which include the
                // negotiated subprotocol stored on open.
                ixdeTixMessage.setProperties(session.getUserProperties());
                session.getBasicRemote().sendObject(ixdeTixMessage);
            } catch (Exception e) {
                logger.logError(e.getMessage(), e);
            }
        }
    }
    // Records id only after sendObject returns, so a failed send leaves loginId unchanged. Calling
    // it again replaces the stored id, and only the latest id is later logged off.
    public void login(Integer id) {
        try {
            IxdeTixMessage ixdeTixMessage = new IxdeTixControlLoginMessage(id);
            ixdeTixMessage.setProperties(session.getUserProperties());
            session.getBasicRemote().sendObject(ixdeTixMessage);
            loginId = id;
        } catch (Exception e) {
            logger.logError(e.getMessage(), e);
        }
    }


    // loginId is cleared only after the send succeeds, so after a failure a later logoff or
    // disconnect sends the same id again.
    public void logoff() {
        if (loginId!=null) {
            try {
                IxdeTixMessage ixdeTixMessage = new IxdeTixControlLogoffMessage(loginId);
                ixdeTixMessage.setProperties(session.getUserProperties());
                session.getBasicRemote().sendObject(ixdeTixMessage);
                loginId = null;
            } catch (Exception e) {
                logger.logError(e.getMessage(), e);
            }
        }
    }

    // Chooses the message class by the runtime type: an IxdeTixEEInstance goes in the EE message,
    // and any other instance goes in the generic one. A null instance fails instanceof and takes
    // the generic branch.
    public void sendInstance(IxdeTixInstance instance) {
        try {
            if (instance instanceof IxdeTixEEInstance) {
                IxdeTixMessage ixdeTixMessage = new IxdeTixDataIxdeTixEEInstanceMessage((IxdeTixEEInstance) instance);
                ixdeTixMessage.setProperties(session.getUserProperties());
                session.getBasicRemote().sendObject(ixdeTixMessage);
            }
            else {
                IxdeTixMessage ixdeTixMessage = new IxdeTixDataIxdeTixInstanceMessage<>(instance);
                ixdeTixMessage.setProperties(session.getUserProperties());
                session.getBasicRemote().sendObject(ixdeTixMessage);
            }
        } catch (Exception e) {
            logger.logError(e.getMessage(), e);
        }
    }


    // Stops the ping task, releases any awaitClosed waiter and clears the session before the
    // listener is told about the close.
    @OnClose
    public void onWebSocketClose(Session session, CloseReason reason)
    {
        logger.logInfo("Socket Closed: " + reason + " (" + reason.getCloseCode().toString() + ")");
        if (pingTask!=null) {
            // cancel(false) lets a ping that is already running finish instead of interrupting it.
            pingTask.cancel(false);
        }
        // Like closedLatch, executor is set only in onWebSocketConnect, so this line needs the
        // open callback to have run first.
        executor.shutdown();
        pingTask = null;
        executor = null;
        closedLatch.countDown();
        // A ping already in flight reads the field, sees null and skips its send; later send calls
        // fall into their catch blocks.
        this.session = null;

        // The field is copied into a local so the null check and the call act on the same object.
        IxdeTixClientSocketListener listener = this.listener;
        if (listener!=null) {
            try {
                // Listener exceptions are caught and logged so they do not escape the container
                // callback.
                listener.onSocketClosed(this);
            } catch (Exception e) {
                logger.logError(e.getMessage(), e);
            }
        }
    }

    // The latch and session are set before anything is sent, so a close requested by a failed
    // Hello finds them. The listener is told onSocketConnected even when the Hello failed and a
    // close was requested.
    @OnOpen
    public void onWebSocketConnect(Session session)
    {
        logger.logInfo("Socket Connected: " + session);

        closedLatch = new CountDownLatch(1);
        this.session = session;

        executor = Executors.newScheduledThreadPool(1);
        // The first ping goes out 15 s after open and then every 15 s, which is half the 30 s idle
        // timeout set below.
        pingTask = executor.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
            try {
                // The field is read into a local and checked because onWebSocketClose may clear it
                // from another thread.
                Session session = IxdeTixClientSocket.this.session;
                if (session!=null && session.isOpen()) {
                    try {
                        IxdeTixClientSocket.this.session.getBasicRemote().sendPing(null);
                    } catch (Exception e) {
                        logger.logError(e.getMessage(), e);
                    }
                }
            } catch (Throwable t) {
                logger.logError(t.getMessage(), t);
            }
        }
        }, 15000, 15000, TimeUnit.MILLISECONDS);

        this.session.setMaxIdleTimeout(30000);
        this.session.getAsyncRemote().setSendTimeout(15000);

        String negotiatedSubProtocol = this.session.getNegotiatedSubprotocol();
        if (negotiatedSubProtocol==null) {
            // No subprotocol negotiated: fall back to the 1.0.0 protocol
            negotiatedSubProtocol = "ixdetix-1.0.0";
        }
        // The subprotocol is stored before the Hello is built, so the properties attached to the
        // Hello already carry it.
        session.getUserProperties().put("com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol", negotiatedSubProtocol);

        IxdeTixMessage msg;
        // When getFromString is false, the value goes through Integer.valueOf to select the
        // Integer form of the Hello. This happens outside the try, so a failure here is not caught
        // by it.
        if (!deviceId.getFromString()) {
            msg = new IxdeTixControlHelloMessage(Integer.valueOf(deviceId.getValue()));
        }
        else {
            msg = new IxdeTixControlHelloMessage(deviceId.getValue());
        }

        try {
            msg.setProperties(session.getUserProperties());
            this.session.getBasicRemote().sendObject(msg);
        } catch (Exception e) {
            logger.logError("Failed to send Hello message", e);
            // A failed Hello requests a close with UNEXPECTED_CONDITION (1011); a failure of the
            // close itself is only logged.
            CloseReason.CloseCodes code = CloseReason.CloseCodes.UNEXPECTED_CONDITION;
            String reason = "Failed to send Hello message";
            try {
                this.session.close(new CloseReason(code, reason));
            } catch (Exception ex) {
                logger.logError("Failed to close session", ex);
            }
        }

        IxdeTixClientSocketListener listener = this.listener;
        if (listener!=null) {
            try {
                listener.onSocketConnected(this);
            } catch (Exception e) {
                logger.logError(e.getMessage(), e);
            }
        }
    }

    @OnMessage
    public void onWebSocketMessage(Session session, IxdeTixMessage ixdeTixMessage) {
        logger.logDebug("Received IxdeTixMessage message: " + ixdeTixMessage);

        if (ixdeTixMessage instanceof IxdeTixCommandStartStatusUpdatesMessage) {
            logger.logInfo("Starting status updates");

            IxdeTixClientSocketListener listener = this.listener;
            if (listener!=null) {
                listener.startStatusUpdates();
            }

            // After the listener starts, the data source's current instance is sent straight back
            // as the reply to the command.
            sendInstance(dataSource.getInstance());
        }
        else if (ixdeTixMessage instanceof IxdeTixCommandStopStatusUpdatesMessage) {
            logger.logInfo("Stopping status updates");

            IxdeTixClientSocketListener listener = this.listener;
            if (listener!=null) {
                // Stop-status calls stopPpmUpdates and then stopStatusUpdates; stop-PPM calls only
                // stopPpmUpdates.
                listener.stopPpmUpdates();
                this.listener.stopStatusUpdates();
            }
        }
        else if (ixdeTixMessage instanceof IxdeTixCommandStartPPMUpdatesMessage) {
            logger.logInfo("Starting PPM updates");

            IxdeTixClientSocketListener listener = this.listener;
            if (listener!=null) {
                listener.startPpmUpdates();
            }
        }
        else if (ixdeTixMessage instanceof IxdeTixCommandStopPPMUpdatesMessage) {
            logger.logInfo("Stopping PPM updates");

            IxdeTixClientSocketListener listener = this.listener;
            if (listener!=null) {
                listener.stopPpmUpdates();
            }
        }
        else if (ixdeTixMessage instanceof IxdeTixCommandDataValueChangeMessage) {

            // Each non-null field of the instance triggers its own callback, in this fixed order,
            // and null fields are skipped. Signal level feeds onOutputLevelChanged and battery
            // level feeds onInputLevelChanged. A message with no instance is dropped.
            IxdeTixCommandDataValueChangeMessage changeMessage = (IxdeTixCommandDataValueChangeMessage)ixdeTixMessage;
            IxdeTixInstance instance = changeMessage.getInstance();
            if (listener!=null && instance!=null) {

                if (instance.getConnectionStatus() != null)
                    listener.onConnectedStatusChanged(instance.getConnectionStatus());

                if (instance.getRecordingStatus() != null)
                    listener.onRecordingStatusChanged(instance.getRecordingStatus());

                if (instance.getOnline() != null)
                    listener.onOnlineChanged(instance.getOnline());

                if (instance.getSignalLevel() != null)
                    listener.onOutputLevelChanged(instance.getSignalLevel());

                if (instance.getBatteryLevel() != null)
                    listener.onInputLevelChanged(instance.getBatteryLevel());

                if (instance.getHold() != null)
                    listener.onHoldChanged(instance.getHold());

                if (instance.getEchoCancel() != null)
                    listener.onEchoCancelChanged(instance.getEchoCancel());

                if (instance.getMuted() != null)
                    listener.onMutedChanged(instance.getMuted());

            }
        }
        else if (ixdeTixMessage instanceof IxdeTixCommandIxdeTixContactChangeMessage) {
            IxdeTixCommandIxdeTixContactChangeMessage contactChange = (IxdeTixCommandIxdeTixContactChangeMessage)ixdeTixMessage;
            // The address is passed to the listener even when it is null.
            IxdeTixAddress address = contactChange.getAddress();
            if (listener!=null) {
                listener.onContactChanged(address);
            }
        }
    }


    // Waits up to 5 s; timing out and being interrupted both return quietly, and the interrupt
    // flag is restored.
    public void awaitClosed(){
        try {
            closedLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    @OnError
    public void onWebSocketError(Session session, Throwable e){
        logger.logError(e.getMessage(), e);
    }

}
