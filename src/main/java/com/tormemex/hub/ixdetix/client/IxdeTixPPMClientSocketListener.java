/*
 * Lets a PPM socket report its open and close to its owner.
 */
package com.tormemex.hub.ixdetix.client;

public interface IxdeTixPPMClientSocketListener
{
	void onPpmConnected(IxdeTixPPMClientSocket socket);
	void onPpmDisconnected(IxdeTixPPMClientSocket socket);
}
