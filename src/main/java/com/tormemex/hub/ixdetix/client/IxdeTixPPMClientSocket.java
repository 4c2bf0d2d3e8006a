/*
 * WebSocket endpoint that streams a device's left and right PPM levels as two-byte binary frames.
 * connect creates an endpoint and hands it to the container. On open, the endpoint greets the
 * server with a Hello message in the negotiated protocol version, starts a 15 s ping, marks itself
 * ready and tells the listener. sendLevels sends only while ready and only when the pair changed.
 * On close, the endpoint stops pinging, releases awaitClosed and reports the disconnect.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.protocol.ixdetix.IxdeTixControlHelloMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageBinaryProtocol;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessageEncoder;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstanceDeviceId;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.WebSocketContainer;

import java.io.IOException;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;

/**
 * Offers 1.0.1 first and 1.0.0 second; the negotiated one selects the Hello encoding.
 */
@ClientEndpoint(subprotocols = { "ixdetix-ppm-1.0.1", "ixdetix-ppm-1.0.0" })
public class IxdeTixPPMClientSocket
{
	Session                     session;
	ScheduledFuture<?>          pingTask;
	ScheduledExecutorService    executor;
	private CountDownLatch      closedLatch = null;
	// Last pair sent, set to -1 on each open. A first pair of -1 and -1 matches this and is
	// skipped.
	volatile byte               lastLeftLevel = -1;
	volatile byte               lastRightLevel = -1;
	// True only after the Hello went out; sendLevels does nothing until then.
	volatile boolean            ready = false;
	
	IxdeTixInstanceDeviceId    deviceId;
	IxdeTixPPMClientSocketListener listener;
	private final IxdeTixClientLogger logger;

	public IxdeTixPPMClientSocket(IxdeTixInstanceDeviceId deviceId, IxdeTixPPMClientSocketListener listener, IxdeTixClientLoggerProvider loggerProvider)
	{
		this.deviceId = deviceId;
		this.listener = listener;
		this.logger = loggerProvider.getLogger(IxdeTixPPMClientSocket.class);
	}

	// Returns null after logging when the container throws DeploymentException or IOException. Any
	// other exception reaches the caller.
	public static IxdeTixPPMClientSocket connect(WebSocketContainer container, URI uri, IxdeTixInstanceDeviceId deviceId, IxdeTixPPMClientSocketListener listener, IxdeTixClientLoggerProvider loggerProvider)
	{
		IxdeTixPPMClientSocket socket = new IxdeTixPPMClientSocket(deviceId, listener, loggerProvider);
		try
		{
			container.connectToServer(socket, uri);
			return socket;
		}
		catch (DeploymentException e)
		{
			socket.logger.logError(e.getMessage(), e);
		}
		catch (IOException e)
		{
			socket.logger.logError(e.getMessage(), e);
		}
		return null;
	}

	// Closes with normal closure, and does nothing when there is no session. A failure to close is
	// logged.
	public void disconnect()
	{
		if (session != null)
		{
			CloseReason.CloseCodes closeCode = CloseReason.CloseCodes.NORMAL_CLOSURE;
			try
			{
				session.close(new CloseReason(closeCode, "IxdeTix PPM disconnected"));
			}
			catch (Exception e)
			{
				logger.logError("Failed to close session", e);
			}
		}
	}

	// Sends a two-byte binary frame (left, right) only when the socket is ready and the pair differs from
	// the last one sent.
	public void sendLevels(byte leftLevel, byte rightLevel)
	{
		if ((lastLeftLevel != leftLevel || lastRightLevel != rightLevel) && ready) 
		{
			ByteBuffer buffer = ByteBuffer.allocate(2);
			buffer.put(leftLevel);
			buffer.put(rightLevel);
			((Buffer) buffer).flip();
			session.getAsyncRemote().sendBinary(buffer);
			lastLeftLevel = leftLevel;
			lastRightLevel = rightLevel;
		}
	}

	// Shuts down the ping executor and releases awaitClosed before notifying the listener. The
	// listener may start a replacement immediately.
	@OnClose
	public void onWebSocketClose(Session session, CloseReason reason)
	{
		logger.logInfo("PPM Socket Closed: " + reason + " (" + reason.getCloseCode().toString() + ")");
		// Cleared before session is nulled below, since sendLevels checks ready before it uses
		// session.
		ready = false;
		if (pingTask != null)
			pingTask.cancel(false);
		executor.shutdown();
		pingTask = null;
		executor = null;
		// closedLatch is only created in onWebSocketConnect, so this close handler assumes a
		// connect came first.
		closedLatch.countDown();
		this.session = null;
		if (listener != null)
		{
			try
			{
				listener.onPpmDisconnected(this);
			}
			catch (Exception e)
			{
				logger.logError(e.getMessage(), e);
			}
		}
	}

	@OnOpen
	public void onWebSocketConnect(Session session)
	{
		logger.logInfo("PPM Socket Connected: " + session);
		// Created per connection. awaitClosed waits on it until close counts it down.
		closedLatch = new CountDownLatch(1);
		this.session = session;

		// A new single-thread executor is created for each connection, and onWebSocketClose shuts
		// it down.
		executor = Executors.newScheduledThreadPool(1); 
		pingTask = executor.scheduleAtFixedRate(new Runnable() {
			public void run()
			{
				try
				{
					Session current = IxdeTixPPMClientSocket.this.session;
					if (current != null && current.isOpen())
					{
						try
						{
							IxdeTixPPMClientSocket.this.session.getBasicRemote().sendPing(null);
						}
						catch (Exception e)
						{
							logger.logError(e.getMessage(), e);
						}
					}
				}
				catch (Throwable t)
				{
					logger.logError(t.getMessage(), t);
				}
			}
		}, 15000, 15000, TimeUnit.MILLISECONDS);
		// Pings every 15 s keep traffic on the session within the 30 s idle timeout.
		this.session.setMaxIdleTimeout(30000);
		this.session.getAsyncRemote().setSendTimeout(15000);
		String subprotocol = session.getNegotiatedSubprotocol();
		// A server that negotiates no subprotocol is treated as 1.0.0.
		if (subprotocol == null)
			subprotocol = "ixdetix-ppm-1.0.0";
		IxdeTixControlHelloMessage outHelloMessage;
		// A device id not built from a string is sent as an integer; otherwise the string is sent.
		if (!deviceId.getFromString())
			outHelloMessage = new IxdeTixControlHelloMessage(Integer.valueOf(deviceId.getValue()));
		else
			outHelloMessage = new IxdeTixControlHelloMessage(deviceId.getValue());
		try
		{
			ByteBuffer buffer = new IxdeTixMessageEncoder(IxdeTixMessageBinaryProtocol.toCompatibleVersion(subprotocol)).encode(outHelloMessage);
			this.session.getBasicRemote().sendBinary(buffer);
			// The cache is reset before ready is set, so the first pair after open is sent unless
			// it is -1 and -1.
			lastLeftLevel = -1;
			lastRightLevel = -1;
			ready = true;
		}
		catch (Exception e)
		{
			// After a failed Hello, ready stays false and the session is closed, yet the listener
			// below is still notified. Its sendLevels calls then send nothing.
			logger.logError("Failed to send Hello message", e);
			CloseReason.CloseCodes closeCode = CloseReason.CloseCodes.UNEXPECTED_CONDITION;
			try
			{
				session.close(new CloseReason(closeCode, "Failed to send Hello message"));
			}
			catch (Exception ex)
			{
				logger.logError("Failed to close session", ex);
			}
		}
		if (listener != null)
		{
			try
			{
				listener.onPpmConnected(this);
			}
			catch (Exception e)
			{
				logger.logError(e.getMessage(), e);
			}
		}
	}

	// Waits at most 5 s. An interrupt ends the wait early and is not rethrown; its flag is restored.
	public void awaitClosed()
	{
		try
		{
			closedLatch.await(5000, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	// Only logs; it neither closes the session nor notifies the listener.
	@OnError
	public void onWebSocketError(Session session, Throwable t)
	{
		logger.logError(t.getMessage(), t);
	}
}
