/*
 * Decodes binary WebSocket frames into protocol message objects: decode reads an operation type
 * and a sub-command, then hands the same buffer to a reader for that message kind, which consumes
 * the rest of the frame. Instance and address bodies are a leading flags byte followed by
 * tag-prefixed fields until the buffer is exhausted. init must run before decode so the endpoint's
 * user properties are available. The negotiated sub-protocol read from them is cached in the
 * decoder and switches version-2-only fields on or off in readInstance.
 */
package com.tormemex.hub.protocol.ixdetix;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixEEInstance;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.websocket.DecodeException;

public class IxdeTixMessageDecoder implements Decoder.Binary<IxdeTixMessage> {
	/**
	 * Stays null until a decode call finds the sub-protocol user property; while that property is
	 * absent, every decode looks it up again.
	 */
	protected String negotiatedSubProtocol;
	protected Map<String, Object> userProperties;

	public IxdeTixMessageDecoder() {
		negotiatedSubProtocol = null;
	}

	/*
	 * Control Messages
	 */

	private IxdeTixControlHelloMessage readHelloMessage(ByteBuffer bb, IxdeTixControlMessage.ControlCommand command) {
		Integer unitId = null;
		String udid = null;
		IxdeTixControlHelloMessage msg = null;

		if (command == IxdeTixControlMessage.ControlCommand.HELLO_DEVICE_ID) {
			unitId = bb.getInt();
			msg = new IxdeTixControlHelloMessage(unitId);
		} else if (command == IxdeTixControlMessage.ControlCommand.HELLO_DEVICE_UDID) {
			udid = IxdeTixMessageBinaryProtocol.readString(bb);
			msg = new IxdeTixControlHelloMessage(udid);
		}

		return msg;
	}

	/**
	 * The body is a single four-byte unit id, read with getInt; readLogoffMessage below has the
	 * same layout.
	 */
	private IxdeTixMessage readLoginMessage(ByteBuffer bb) {
		int unitId = bb.getInt();

		return new IxdeTixControlLoginMessage(unitId);
	}

	private IxdeTixMessage readLogoffMessage(ByteBuffer bb) {
		int unitId = bb.getInt();

		return new IxdeTixControlLogoffMessage(unitId);
	}

	/*
	 * Data Messages
	 */
	private IxdeTixDataIxdeTixInstanceMessage<?> readIxdeTixInstanceMessage(ByteBuffer bb) {
		IxdeTixDataIxdeTixInstanceMessage<?> msg;

		// Picks the message subtype from the runtime type readInstance returns, so the EE flag in
		// the body alone decides which wrapper is built.
		IxdeTixInstance instance = readInstance(bb);

		if (instance instanceof IxdeTixEEInstance)
			msg = new IxdeTixDataIxdeTixEEInstanceMessage((IxdeTixEEInstance) instance);
		else
			msg = new IxdeTixDataIxdeTixInstanceMessage<IxdeTixInstance>(instance);

		return msg;
	}

	@Override
	public void init(EndpointConfig endpointConfig) {
		// Clears any value cached from a previous use so the next decode reads the sub-protocol
		// from this endpoint's properties.
		negotiatedSubProtocol = null;
		userProperties = endpointConfig.getUserProperties();
	}

	protected IxdeTixAddress readAddress(ByteBuffer bb) {
		IxdeTixAddress address = new IxdeTixAddress();

		// bit 0x08 of the leading flags byte marks the address as enabled
		Byte flags = bb.get();
		// When bit 0x08 is clear the address is explicitly marked disabled, never left unset.
		if ((flags & 8) == 8) {
			address.setEnabled(Boolean.TRUE);
		} else {
			address.setEnabled(Boolean.FALSE);
		}

		// tagged fields follow until the end of the buffer; unknown tags are skipped
		while (bb.hasRemaining()) {
			Byte tagId = bb.get();
			// Ports and ids (tags 7, 8, 11, 12, 14 to 18) are four-byte ints; every other known
			// tag is a length-framed string read by the protocol helper.
			switch (tagId) {
			case 1:
				address.setHost(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 2:
				address.setUserName(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 3:
				address.setPassword(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 4:
				address.setDisplayName(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 5:
				address.setDomain(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 6:
				address.setProxyHost(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 7:
				address.setProxyPort(bb.getInt());
				break;
			case 8:
				address.setLocalPort(bb.getInt());
				break;
			case 9:
				address.setServerAddress(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 10:
				address.setCallerId(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 11:
				address.setAudioPort(bb.getInt());
				break;
			case 12:
				address.setVideoPort(bb.getInt());
				break;
			case 13:
				address.setTransport(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 14:
				address.setUnitId(bb.getInt());
				break;
			case 15:
				address.setPhoneId(bb.getInt());
				break;
			case 16:
				address.setIpPort(bb.getInt());
				break;
			case 17:
				address.setDeviceIndex(bb.getInt());
				break;
			case 18:
				address.setChannelIndex(bb.getInt());
				break;
			}
		}
		return address;
	}

	/**
	 * Same body layout and EE dispatch as the data instance message, but wrapped as a command
	 * requesting a value change.
	 */
	public IxdeTixCommandDataValueChangeMessage<?> readDataValueChangeMessage(ByteBuffer bb) {
		IxdeTixCommandDataValueChangeMessage<?> msg;

		IxdeTixInstance instance = readInstance(bb);

		if (instance instanceof IxdeTixEEInstance)
			msg = new IxdeTixCommandEEDataValueChangeMessage((IxdeTixEEInstance) instance);
		else
			msg = new IxdeTixCommandDataValueChangeMessage<IxdeTixInstance>(instance);

		return msg;
	}

	/**
	 * The whole remaining body is parsed as one address.
	 */
	public IxdeTixCommandIxdeTixContactChangeMessage<?> readContactChangeMessage(ByteBuffer bb) {
		IxdeTixCommandIxdeTixContactChangeMessage<?> msg;
		IxdeTixAddress address = readAddress(bb);
		msg = new IxdeTixCommandIxdeTixContactChangeMessage<IxdeTixAddress>(address);
		return msg;
	}

	protected IxdeTixInstance readInstance(ByteBuffer bb) {
		Integer unitId = null;
		String udid = null;
		IxdeTixEEInstance eeInstance = null;

		// flags: 0x80 unit id follows, 0x40 UDID follows, 0x10 EE instance,
		// 0x20 auto reconnect, 0x08 online, 0x04 offline
		Byte flags = bb.get();
		// The unit id takes precedence: if both 0x80 and 0x40 are set only the int is read, and
		// the UDID bytes are then treated as tagged fields.
		if ((flags & 0x80) == 0x80) {
			unitId = bb.getInt();
		} else if ((flags & 0x40) == 0x40) {
			udid = IxdeTixMessageBinaryProtocol.readString(bb);
		}

		IxdeTixInstance pInstance = null;
		// Example: flags 0x98 sets 0x80, 0x10 and 0x08, so a unit id int is read, an EE instance
		// is built from it and it is marked online. The byte is sign-extended when masked, which
		// leaves the 0x80 test valid.
		if ((flags & 0x10) == 0x10) {
			if (unitId != null) {
				eeInstance = new IxdeTixEEInstance(unitId);
				pInstance = eeInstance;
			} else if (udid != null) {
				eeInstance = new IxdeTixEEInstance(udid);
				pInstance = eeInstance;
			} else
				pInstance = eeInstance = new IxdeTixEEInstance();
		} else if (unitId != null) {
			pInstance = new IxdeTixInstance(unitId);
		} else if (udid != null) {
			pInstance = new IxdeTixInstance(udid);
		} else {
			pInstance = new IxdeTixInstance();
		}

		if ((flags & 0x20) == 0x20) {
			pInstance.setAutoReconnect(true);
		}
		// Online wins when both 0x08 and 0x04 are set; with neither set the online state is left
		// untouched rather than forced to false.
		if ((flags & 8) == 8) {
			pInstance.setOnline(Boolean.TRUE);
		} else if ((flags & 4) == 4) {
			pInstance.setOnline(Boolean.FALSE);
		}

		// tagged fields follow until the end of the buffer; unknown tags are skipped
		while (bb.hasRemaining()) {
			Byte tagId = bb.get();

			switch (tagId) {
			case 1:
				pInstance.setName(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 2:
				pInstance.setSerialNumber(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 3:
				pInstance.setFirmwareVersion(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 4:
				pInstance.setHardwareVersion(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 5:
				pInstance.setConnectionStatus(IxdeTixMessageBinaryProtocol.readConnectedStatus(bb));
				break;
			case 6:
				pInstance.setRecordingStatus(IxdeTixMessageBinaryProtocol.readRecordingStatus(bb));
				break;
			case 7:
				// Tags 7, 8 and 10 to 13 carry one raw byte each, read as a signed value.
				pInstance.setSignalLevel(bb.get());
				break;
			case 8:
				pInstance.setBatteryLevel(bb.get());
				break;
			case 9:
				pInstance.setSessionId(bb.getInt());
				break;
			case 14:
				// eeInstance is non-null exactly when flag 0x10 was set, so tags 14 to 16 only
				// update EE instances.
				if (eeInstance != null)
					eeInstance.setEeSlot(bb.getInt());
				break;
			case 15:
				if (eeInstance != null)
					eeInstance.setEeName(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 16:
				if (eeInstance != null)
					eeInstance.setEeAddress(IxdeTixMessageBinaryProtocol.readString(bb));
				break;
			case 10:
				pInstance.setVolume(bb.get());
				break;
			case 11:
				pInstance.setGain(bb.get());
				break;
			case 12:
				pInstance.setInputLevel(bb.get());
				break;
			case 13:
				pInstance.setOutputLevel(bb.get());
				break;
			case 17:
				// flags byte: 0x20/0x10 muted on/off, 0x08/0x04 echo cancel on/off, 0x02/0x01 hold on/off
				if (IxdeTixMessageBinaryProtocol.isIxdetix2Version(negotiatedSubProtocol)) {
					flags = bb.get();
					if ((flags & 0x20) == 0x20) {
						pInstance.setMuted(Boolean.TRUE);
					} else if ((flags & 0x10) == 0x10) {
						pInstance.setMuted(Boolean.FALSE);
					}
					if ((flags & 8) == 8) {
						pInstance.setEchoCancel(Boolean.TRUE);
					} else if ((flags & 4) == 4) {
						pInstance.setEchoCancel(Boolean.FALSE);
					}
					if ((flags & 2) == 2) {
						pInstance.setHold(Boolean.TRUE);
					} else if ((flags & 1) == 1) {
						pInstance.setHold(Boolean.FALSE);
					}
				}
				break;
			case 18:
				if (IxdeTixMessageBinaryProtocol.isIxdetix2Version(negotiatedSubProtocol)) {
					pInstance.setLabel(IxdeTixMessageBinaryProtocol.readString(bb));
				}
				break;
			}
		}
		// Set after all fields are applied, so every decoded instance leaves here flagged as
		// modified.
		pInstance.setModified(true);

		return pInstance;
	}

	@Override
	public IxdeTixMessage decode(ByteBuffer bb) throws DecodeException {
		IxdeTixMessage msg = null;

		if (bb != null) {
			if (negotiatedSubProtocol == null && userProperties != null)
				negotiatedSubProtocol = (String) userProperties
						.get("com.tormemex.hub.protocol.ixdetix.NegotiatedSubProtocol");

			try {
				// The duplicate is taken before any read, so it keeps the frame's original
				// position and the full raw bytes can be attached to the message while the reads
				// below advance bb.
				ByteBuffer copyBB = bb.duplicate();

				IxdeTixMessage.OperationType opType = IxdeTixMessageBinaryProtocol.readOperationType(bb);
				switch (opType) {
				case CONTROL:
					IxdeTixControlMessage.ControlCommand controlCommand = IxdeTixMessageBinaryProtocol
							.readControlCommand(bb);
					switch (controlCommand) {
					case HELLO_DEVICE_ID:
					case HELLO_DEVICE_UDID:
						msg = readHelloMessage(bb, controlCommand);
						break;
					case LOGIN_USER_ID:
						msg = readLoginMessage(bb);
						break;
					case LOGOFF_USER_ID:
						msg = readLogoffMessage(bb);
						break;
					case GOODBYE:
						msg = readGoodbyeMessage(bb);
						break;
					default:
						throw new DecodeException(bb, "ControlCommand not supported: " + controlCommand);
					}
					break;
				case DATA:
					IxdeTixDataMessage.DataType dataType = IxdeTixMessageBinaryProtocol.readDataType(bb);
					switch (dataType) {
					case IXDETIX_INSTANCE:
						msg = readIxdeTixInstanceMessage(bb);
						break;
					default:
						throw new DecodeException(bb, "DataType not supported: " + dataType);
					}
					break;
				case COMMAND:
					IxdeTixCommandMessage.CommandRequest commandRequest = IxdeTixMessageBinaryProtocol
							.readCommandRequest(bb);
					switch (commandRequest) {
					case START_STATUS_UPDATES:
						msg = readStartStatusUpdatesMessage(bb);
						break;
					case STOP_STATUS_UPDATES:
						msg = readStopStatusUpdatesMessage(bb);
						break;
					case START_PPM_UPDATES:
						msg = readStartPPMUpdatesMessage(bb);
						break;
					case STOP_PPM_UPDATES:
						msg = readStopPPMUpdatesMessage(bb);
						break;
					case DATA_VALUE_CHANGE:
						msg = readDataValueChangeMessage(bb);
						break;
					case IXDETIX_CONTACT_CHANGE:
						msg = readContactChangeMessage(bb);
						break;
					default:
						throw new DecodeException(bb, "CommandRequest not supported: " + commandRequest);
					}
					break;
				default:
					throw new DecodeException(bb, "OperationType not supported");
				}

				if (msg != null)
					msg.setPayload(copyBB, negotiatedSubProtocol);
			} catch (BufferUnderflowException e) {
				// A frame shorter than its fields imply ends any getInt, get or string read with
				// an underflow, which is reported as a decode failure for the whole frame.
				throw new DecodeException(bb, "Failed to decode IxdeTixMessage!", e);
			}
		}

		return msg;
	}

	@Override
	public boolean willDecode(ByteBuffer bb) {
		// Accepts every binary frame, so all validation happens in decode.
		return true;
	}

	@Override
	public void destroy() {
	}

	/*
	 * Control Messages
	 */

	private IxdeTixControlGoodbyeMessage readGoodbyeMessage(ByteBuffer bb) {
		return new IxdeTixControlGoodbyeMessage();
	}

	/*
	 * Command Messages
	 */
	public IxdeTixCommandStartPPMUpdatesMessage readStartPPMUpdatesMessage(ByteBuffer bb) {
		return new IxdeTixCommandStartPPMUpdatesMessage();
	}

	public IxdeTixCommandStartStatusUpdatesMessage readStartStatusUpdatesMessage(ByteBuffer bb) {
		return new IxdeTixCommandStartStatusUpdatesMessage();
	}

	public IxdeTixCommandStopPPMUpdatesMessage readStopPPMUpdatesMessage(ByteBuffer bb) {
		return new IxdeTixCommandStopPPMUpdatesMessage();
	}

	public IxdeTixCommandStopStatusUpdatesMessage readStopStatusUpdatesMessage(ByteBuffer bb) {
		return new IxdeTixCommandStopStatusUpdatesMessage();
	}

}
