/*
 * Keeps a device connected to a server through a main control socket and an optional PPM socket,
 * and reconnects each one after it closes or fails to connect. URLLookupService resolves the three
 * configured hosts to addresses and picks the one to try. connectSocket asks it for a host URI,
 * and after six failures in a row marks it stale so the next attempt moves on to the next address.
 * Field changes are queued on a single send thread as partial instances, while getInstance builds
 * a full snapshot from the data source and cancels the queued partials. The overridden socket
 * methods switch status and PPM updates on and off and forward events to the listener, logging any
 * exception it throws. Shared state is guarded by lock, and every retry, close callback and queued
 * send checks stopped before acting.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstanceDeviceId;

import javax.websocket.WebSocketContainer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IxdeTixEnterpriseClient implements IxdeTixClientSocketDataSource, IxdeTixClientSocketListener, IxdeTixPPMClientSocketListener
{
	private IxdeTixClientSocket socket;
	private IxdeTixPPMClientSocket ppmSocket;
	/**
	 * Pending reconnect tasks, kept so stopSocket and stopPpm can cancel them. cancel(false) does
	 * not interrupt a retry that is already running.
	 */
	private ScheduledFuture<?> socketRetry;
	private ScheduledFuture<?> ppmRetry;
	private final Object lock = new Object();
	/**
	 * Volatile because sendPpmLevels and startPpmUpdates read it without taking lock.
	 */
	private volatile boolean ppmRequested = false;
	/**
	 * Guarded by lock. A queued partial update that runs while this is false is dropped.
	 */
	private boolean statusRequested = false;
	/**
	 * URI of the last successful main connection. A different URI on the next connection makes
	 * connectSocket rebuild the PPM socket.
	 */
	private URI lastUri = null;
	/**
	 * Consecutive main-socket failures since the lookup was last marked stale. Once it passes
	 * maxUrlFailures, the next attempt moves to another address.
	 */
	private int urlFailures = 0;
	private final int maxUrlFailures = 5;
	/**
	 * Consecutive failures that set the retry delay: 500 ms while at most retryLimit, then
	 * retryDelay. For example, the 11th failure in a row schedules the next attempt after 5000 ms.
	 */
	private int socketFailures = 0;
	private int ppmFailures = 0;
	private final int retryLimit = 10;
	private final long retryDelay = 5000;
	/**
	 * Futures of queued partial sends. The list is guarded by its own monitor, not by lock, so
	 * getInstance can cancel the futures without blocking on a connect.
	 */
	private List<Future<?>> pendingSends = new ArrayList<Future<?>>();
	private boolean        stopped = false;

	private String deviceIdText;
	private Integer loginId;
	private IxdeTixEnterpriseClientDataSource dataSource;
	private IxdeTixEnterpriseClientListener listener;
	private URLLookupService urlLookupService;
	private final WebSocketContainer container;
	private IxdeTixClientLoggerProvider loggerProvider;
	private IxdeTixClientLogger logger;
	/**
	 * socketExecutor and ppmExecutor each have one thread, so reconnects of one kind run one at a
	 * time. sendExecutor's single thread sends partial updates in the order they were queued.
	 */
	private ScheduledExecutorService socketExecutor;
	private ScheduledExecutorService ppmExecutor;
	private ExecutorService sendExecutor;

	/**
	 * Turns the three configured host URIs into a concrete address. The Host URIs are only used
	 * for DNS lookup. resolve returns the chosen Host URI with its host swapped for an address,
	 * and getUri returns the matching full Uri at the same address. It uses its own lock,
	 * independent of the client's.
	 */
	class URLLookupService
	{
		private final Object lock = new Object();
		/**
		 * stale forces the next resolve to recompute, selected is the Host-form pick at a concrete
		 * address, and resolved is the full-Uri form at that address.
		 */
		private boolean stale = false;
		private URI selected = null;
		private URI resolved = null;

		private URI primaryHost;
		private URI primaryUri;
		private URI secondaryHost;
		private URI secondaryUri;
		private URI tertiaryHost;
		private URI tertiaryUri;

		public URLLookupService(URI primaryHost, URI primaryUri, URI secondaryHost, URI secondaryUri, URI tertiaryHost, URI tertiaryUri)
		{
			this.primaryHost = primaryHost;
			this.primaryUri = primaryUri;
			this.secondaryHost = secondaryHost;
			this.secondaryUri = secondaryUri;
			this.tertiaryHost = tertiaryHost;
			this.tertiaryUri = tertiaryUri;
		}

		/**
		 * Rebuilds uri with only its host changed. If the result is not a valid URI, the error is
		 * logged and the unchanged uri is returned.
		 */
		private URI withHost(URI uri, String host)
		{
			try
			{
				uri = new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
			}
			catch (URISyntaxException e)
			{
				logger.logError(e.getMessage(), e);
			}
			return uri;
		}

		/**
		 * Appends every address the host resolves to, IPv4 first and then IPv6, keeping lookup
		 * order within each family. A host that cannot be resolved adds nothing.
		 */
		private void collectAddresses(URI uri, List<String> addresses)
		{
			InetAddress[]     addressResults = null;
			try
			{
				addressResults = InetAddress.getAllByName(uri.getHost());
			}
			catch (UnknownHostException e)
			{
				logger.logError(e.getMessage(), e);
				return;
			}

			List<String> addresses4 = new ArrayList<String>();
			List<String> addresses6 = new ArrayList<String>();
			for (InetAddress address : addressResults)
			{
				if (address instanceof Inet4Address)
				{
					addresses4.add(address.getHostAddress());
				}
				else if (address instanceof Inet6Address)
				{
					addresses6.add(address.getHostAddress());
				}
			}

			addresses.addAll(addresses4);
			addresses.addAll(addresses6);
		}

		public void markStale()
		{
			synchronized (lock)
			{
				stale = true;
			}
		}

		/**
		 * Resolves first when nothing is resolved yet or the lookup was marked stale. connectPpm
		 * uses this, so PPM follows the address the main socket last picked.
		 */
		public URI getUri()
		{
			URI uri = null;
			synchronized (lock)
			{
				if (resolved == null || stale)
				{
					resolve();
				}
				uri = resolved;
			}
			return uri;
		}
		
		/**
		 * Recomputes only when stale or when nothing is selected; otherwise it returns the same
		 * selection. Repeated reconnects therefore keep hitting one address until markStale is
		 * called.
		 */
		public URI resolve()
		{
			synchronized (lock)
			{
				if (stale || selected == null)
				{
					// Addresses are gathered as secondary, primary, tertiary; each index marks where that group starts
					List<String>         addresses = new ArrayList<String>();
					int                  prevSize = 0;
					int                  secondaryIndex = -1;
					int                  primaryIndex = -1;
					int                  tertiaryIndex = -1;
					// The group order of secondary, primary, tertiary decides both the first pick
					// and the order in which addresses are cycled.
					collectAddresses(secondaryHost, addresses);
					if (!addresses.isEmpty())
					{
						prevSize = addresses.size();
						secondaryIndex = 0;
					}
					collectAddresses(primaryHost, addresses);
					if (addresses.size() > prevSize)
					{
						primaryIndex = prevSize;
						prevSize = addresses.size();
					}
					collectAddresses(tertiaryHost, addresses);
					if (addresses.size() > prevSize)
					{
						tertiaryIndex = prevSize;
						prevSize = addresses.size();
					}
					// With no DNS results, the configured host URIs are used as they are, cycling
					// from secondary to primary to tertiary and back to secondary. stale is left
					// set, so the next call tries DNS again.
					if (addresses.size() <= 0)
					{
						// Nothing resolved: rotate through the configured hosts
						if (selected != null)
						{
							if (selected.getHost().equals(secondaryHost.getHost()))
							{
								selected = primaryHost;
								resolved = withHost(primaryUri, selected.getHost());
							}
							else if (selected.getHost().equals(primaryHost.getHost()))
							{
								selected = tertiaryHost;
								resolved = withHost(tertiaryUri, selected.getHost());
							}
							else
							{
								selected = secondaryHost;
								resolved = withHost(secondaryUri, selected.getHost());
							}
							return selected;
						}
						else
						{
							selected = secondaryHost;
							resolved = withHost(secondaryUri, selected.getHost());;
							return selected;
						}
					}
					int idx;
					if (selected != null)
					{
						// Move on to the address after the current one
						idx = addresses.indexOf(selected.getHost());
						idx++;
						if (idx >= addresses.size())
							idx = 0;
					}
					else
					{
						// First selection: use the group whose addresses start the list
						idx = 0;
						if (tertiaryIndex < 0)
							tertiaryIndex = prevSize;
						if (primaryIndex < 0)
							primaryIndex = tertiaryIndex;
						if (secondaryIndex >= 0 && primaryIndex > 0)
						{
							selected = secondaryHost;
							resolved = secondaryUri;
						}
						else if (primaryIndex <= 0 && tertiaryIndex > 0)
						{
							selected = primaryHost;
							resolved = primaryUri;
						}
						else if (tertiaryIndex <= 0)
						{
							selected = tertiaryHost;
							resolved = tertiaryUri;
						}
						else
						{
							selected = secondaryHost;
							resolved = secondaryUri;
						}
					}
					// The pick is made on the group's URIs, and then the address at idx replaces
					// the host in both forms.
					selected = withHost(selected, addresses.get(idx));
					resolved = withHost(resolved, selected.getHost());
					stale = false;
				}
				return selected;
			}
		}
	}

	public IxdeTixEnterpriseClient(String deviceId, Integer loginId, IxdeTixEnterpriseClientDataSource dataSource, IxdeTixEnterpriseClientListener listener, WebSocketContainer container, IxdeTixClientLoggerProvider loggerProvider, URI primaryHost, URI primaryUri, URI secondaryHost, URI secondaryUri, URI tertiaryHost, URI tertiaryUri)
	{
		deviceIdText = deviceId;
		this.loginId = loginId;
		this.dataSource = dataSource;
		this.listener = listener;
		this.urlLookupService = new URLLookupService(primaryHost, primaryUri, secondaryHost, secondaryUri, tertiaryHost, tertiaryUri);
		this.container = container;
		this.loggerProvider = loggerProvider;
		this.logger = loggerProvider.getLogger(IxdeTixEnterpriseClient.class);
		socketExecutor = Executors.newScheduledThreadPool(1);
		ppmExecutor = Executors.newScheduledThreadPool(1);
		sendExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Full, non-partial snapshot with every field read fresh from dataSource. A null EE address
	 * becomes an empty string.
	 */
	private IxdeTixEEInstance buildEeInstance()
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(false);
		instance.setName(dataSource.getName());
		instance.setSerialNumber(dataSource.getSerialNumber());
		instance.setFirmwareVersion(dataSource.getFirmwareVersion());
		instance.setHardwareVersion(dataSource.getHardwareVersion());
		instance.setLabel(dataSource.getLabel());
		instance.setConnectionStatus(dataSource.getConnectionStatus());
		instance.setRecordingStatus(dataSource.getRecordingStatus());
		instance.setOnline(dataSource.getOnline());
		instance.setHold(dataSource.getHold());
		instance.setEchoCancel(dataSource.getEchoCancel());
		instance.setMuted(dataSource.getMuted());
		instance.setSignalLevel(dataSource.getSignalLevel());
		instance.setBatteryLevel(dataSource.getBatteryLevel());
		instance.setSessionId(dataSource.getSessionId());
		instance.setVolume(dataSource.getVolume());
		instance.setGain(dataSource.getGain());
		instance.setInputLevel(dataSource.getInputLevel());
		instance.setOutputLevel(dataSource.getOutputLevel());
		instance.setEeSlot(dataSource.getEeSlot());
		instance.setEeName(dataSource.getEeName());
		String eeAddress = dataSource.getEeAddress();
		if (eeAddress == null)
			eeAddress = "";
		instance.setEeAddress(eeAddress);
		return instance;
	}

	/**
	 * Holds lock for the whole blocking connect attempt. A null socket from connect counts as a
	 * failure and schedules a retry; a success resets both failure counters.
	 */
	private void connectSocket()
	{
		URI uri = null;
		synchronized (lock)
		{
			if (!stopped && socket == null)
			{
				uri = urlLookupService.resolve();
				IxdeTixInstanceDeviceId deviceID = new IxdeTixInstanceDeviceId(deviceIdText);
				socket = IxdeTixClientSocket.connect(container, uri, deviceID, this, this, loggerProvider);
				if (socket == null)
				{
					scheduleSocketRetry();
				}
				else
				{
					urlFailures = 0;
					socketFailures = 0;
					// The PPM socket is rebuilt only when this connection went to a different URI
					// than the last one. The first connection, when lastUri is null, leaves PPM to
					// startPpmUpdates.
					if (lastUri != null && !lastUri.equals(uri))
						connectPpm();
					lastUri = uri;
				}
			}
		}
	}

	/**
	 * Worked count: the sixth failure in a row brings urlFailures to 6, which exceeds
	 * maxUrlFailures. The lookup is marked stale, so the seventh attempt resolves to the next
	 * address.
	 */
	private void scheduleSocketRetry()
	{
		synchronized (lock)
		{
			if (!stopped)
			{
				urlFailures++;
				if (urlFailures > maxUrlFailures)
				{
					urlLookupService.markStale();
					urlFailures = 0;
				}
				long delay = 500;
				socketFailures++;
				if (socketFailures > retryLimit)
				{
					delay = retryDelay;
				}
				socketRetry = socketExecutor.schedule(new Runnable()
				{
					public void run()
					{
						connectSocket();
					}
				}, delay, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Same backoff as the main socket but with no address switching, since PPM always uses the URI
	 * the main lookup currently holds.
	 */
	private void schedulePpmRetry()
	{
		synchronized (lock)
		{
			if (!stopped)
			{
				long delay = 500;
				ppmFailures++;
				if (ppmFailures > retryLimit)
				{
					delay = retryDelay;
				}
				ppmRetry = ppmExecutor.schedule(new Runnable()
				{
					public void run()
					{
						connectPpm();
					}
				}, delay, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * disconnect is followed by awaitClosed, which waits up to 5 s for the close callback,
	 * before the reference is cleared.
	 */
	private void stopSocket()
	{
		synchronized (lock)
		{
			if (socketRetry != null)
			{
				socketRetry.cancel(false);
			}
			if (socket != null)
			{
				socket.disconnect();
				socket.awaitClosed();
				socket = null;
			}
			// Stopping the main socket always takes the PPM socket down too.
			stopPpm();
		}
	}

	/**
	 * Does not clear ppmRequested, so a later connectPpm can still reopen PPM. stopPpmUpdates
	 * clears the flag first.
	 */
	private void stopPpm()
	{
		synchronized (lock)
		{
			if (ppmRetry != null)
			{
				ppmRetry.cancel(false);
			}
			if (ppmSocket != null)
			{
				ppmSocket.disconnect();
				ppmSocket.awaitClosed();
				ppmSocket = null;
			}
		}
	}

	private void connectPpm()
	{
		// Any existing PPM socket is closed first, so at most one is open. Its close callback
		// waits on lock until this method returns, and by then ppmSocket has been replaced.
		// onPpmDisconnected therefore ignores that close instead of reconnecting again.
		synchronized (lock)
		{
			if (!stopped && ppmSocket != null)
			{
				ppmSocket.disconnect();
				ppmSocket.awaitClosed();
				ppmSocket = null;
			}
			if (!stopped && ppmRequested)
			{
				// PPM connects to the full-Uri form at the address the main socket last resolved.
				URI uri = urlLookupService.getUri();
				IxdeTixInstanceDeviceId deviceId = new IxdeTixInstanceDeviceId(deviceIdText);
				ppmSocket = IxdeTixPPMClientSocket.connect(container, uri, deviceId, this, loggerProvider);
				if (ppmSocket == null)
				{
					schedulePpmRetry();
				}
				else
				{
					ppmFailures = 0;
				}
			}
		}
	}

	/**
	 * The conditions are checked when the task runs, not when it is queued. An update that runs
	 * before status updates start, or while there is no socket, is dropped rather than delayed.
	 */
	private void queueInstanceUpdate(final IxdeTixEEInstance instance)
	{
		synchronized (pendingSends)
		{
			pendingSends.add(sendExecutor.submit(new Runnable() {
				public void run()
				{
					synchronized (lock)
					{
						if (!stopped && socket != null && statusRequested)
						{
							socket.sendInstance(instance);
						}
					}
				}
			}));
		}
	}

	/**
	 * Each send method below builds a partial instance that carries only its own fields and queues
	 * it.
	 */
	public void sendSessionId(Integer value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setSessionId(value);
		queueInstanceUpdate(instance);
	}

	public void sendDeviceStatus(ConnectedStatus value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setConnectionStatus(value);
		queueInstanceUpdate(instance);
	}

	public void sendSignalLevel(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setSignalLevel(value);
		queueInstanceUpdate(instance);
	}

	public void sendMute(boolean value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setMuted(value);
		queueInstanceUpdate(instance);
	}

	public void sendEchoCancel(boolean value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setEchoCancel(value);
		queueInstanceUpdate(instance);
	}

	public void sendVolume(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setVolume(value);
		queueInstanceUpdate(instance);
	}

	public void sendOnline(boolean value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setOnline(value);
		queueInstanceUpdate(instance);
	}

	public void sendRecordingStatus(RecordingStatus value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setRecordingStatus(value);
		queueInstanceUpdate(instance);
	}

	public void sendInputLevel(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setInputLevel(value);
		queueInstanceUpdate(instance);
	}

	public void sendOutputLevel(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setOutputLevel(value);
		queueInstanceUpdate(instance);
	}

	public void sendGain(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setGain(value);
		queueInstanceUpdate(instance);
	}

	public void sendBatteryLevel(Byte value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setBatteryLevel(value);
		queueInstanceUpdate(instance);
	}

	public void sendHold(boolean value)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setHold(value);
		queueInstanceUpdate(instance);
	}

	/**
	 * The address is passed as given, unlike buildEeInstance, which turns null into an empty
	 * string.
	 */
	public void sendEeInfo(Integer slot, String name, String address)
	{
		IxdeTixEEInstance instance = new IxdeTixEEInstance(deviceIdText);
		instance.setPartial(true);
		instance.setEeSlot(slot);
		instance.setEeName(name);
		instance.setEeAddress(address);
		queueInstanceUpdate(instance);
	}

	/**
	 * Clears stopped before connecting. If a socket already exists, connectSocket does nothing.
	 */
	public void start()
	{
		synchronized (lock)
		{
			stopped = false;
			connectSocket();
		}
	}

	/**
	 * stopped is set before teardown, so close callbacks and retries that fire during it do not
	 * reconnect.
	 */
	public void stop()
	{
		synchronized (lock)
		{
			stopped = true;
			stopSocket();
		}
	}

	/**
	 * Runs without lock. Any exception from the send, such as the PPM socket closing at the same
	 * moment, is discarded. Unchanged pairs are filtered inside sendLevels.
	 */
	public void sendPpmLevels(byte ppmLeft, byte ppmRight)
	{
		if (ppmRequested && ppmSocket != null)
		{
			try
			{
				ppmSocket.sendLevels(ppmLeft, ppmRight);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Logs in with loginId as soon as the main socket opens.
	 */
	@Override
	public void onSocketConnected(IxdeTixClientSocket socket)
	{
		socket.login(loginId);
	}

	/**
	 * The identity check ignores closes from a socket this client already dropped or replaced;
	 * only the current socket triggers a retry.
	 */
	@Override
	public void onSocketClosed(IxdeTixClientSocket source)
	{
		synchronized (lock)
		{
			if (!stopped && source == socket)
			{
				socket = null;
				scheduleSocketRetry();
			}
		}
	}

	/**
	 * Each forwarding callback from here on logs and swallows listener exceptions, so they never
	 * reach the socket that delivered the event.
	 */
	@Override
	public void onInputLevelChanged(Byte newVol)
	{
		try
		{
			listener.onInputLevelChanged(newVol);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onContactChanged(IxdeTixAddress address)
	{
		try
		{
			listener.onContactChanged(address);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onOnlineChanged(Boolean flag)
	{
		try
		{
			listener.onOnlineChanged(flag);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onConnectedStatusChanged(ConnectedStatus status)
	{
		try
		{
			listener.onConnectedStatusChanged(status);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onOutputLevelChanged(Byte newVol)
	{
		try
		{
			listener.onOutputLevelChanged(newVol);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onRecordingStatusChanged(RecordingStatus status)
	{
		try
		{
			listener.onRecordingStatusChanged(status);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onMutedChanged(Boolean flag)
	{
		try
		{
			listener.onMutedChanged(flag);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onHoldChanged(Boolean flag)
	{
		try
		{
			listener.onHoldChanged(flag);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	@Override
	public void onEchoCancelChanged(Boolean flag)
	{
		try
		{
			listener.onEchoCancelChanged(flag);
		}
		catch (Exception e)
		{
			logger.logError(e.getMessage(), e);
		}
	}

	/**
	 * Only the first call after stopPpmUpdates opens a connection; later calls while the flag is
	 * set do nothing.
	 */
	@Override
	public void startPpmUpdates()
	{
		if (!ppmRequested)
		{
			ppmRequested = true;
			connectPpm();
		}
	}

	/**
	 * Sends the current levels at once, so the server has values before the next change arrives.
	 */
	@Override
	public void onPpmConnected(IxdeTixPPMClientSocket socket)
	{
		socket.sendLevels(dataSource.getPpmLeft(), dataSource.getPpmRight());
	}

	/**
	 * The snapshot and the cancellation both happen under pendingSends, so no partial can be
	 * queued between them. cancel(false) stops only tasks that have not started, so one already
	 * running may still send.
	 */
	@Override
	public IxdeTixInstance getInstance()
	{
		IxdeTixInstance instance = null;
		synchronized (pendingSends)
		{
			instance = buildEeInstance();
			for (Future<?> future : pendingSends)
			{
				try
				{
					future.cancel(false);
				}
				catch (Exception e)
				{
			    }
			}
			pendingSends.clear();
		}
		return instance;
	}

	@Override
	public void startStatusUpdates()
	{
		synchronized (lock)
		{
			statusRequested = true;
		}
	}

	/**
	 * The flag is cleared before closing, so a retry or reconnect that is already scheduled sees
	 * ppmRequested false and leaves PPM closed.
	 */
	@Override
	public void stopPpmUpdates()
	{
		ppmRequested = false;
		stopPpm();
	}

	@Override
	public void stopStatusUpdates()
	{
		synchronized (lock)
		{
			statusRequested = false;
		}
	}

	/**
	 * Reconnects at once rather than after a delay. If that attempt fails, connectPpm falls back
	 * to the scheduled retries.
	 */
	@Override
	public void onPpmDisconnected(IxdeTixPPMClientSocket source)
	{
		synchronized (lock)
		{
			if (!stopped && source == ppmSocket)
			{
				ppmSocket = null;
				connectPpm();
			}
		}
	}
}
