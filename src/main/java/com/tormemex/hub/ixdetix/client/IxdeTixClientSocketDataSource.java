/*
 * Supplies the device's current instance, which the socket sends when the hub starts status
 * updates.
 */
package com.tormemex.hub.ixdetix.client;

import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;

public interface IxdeTixClientSocketDataSource {

    public IxdeTixInstance getInstance();
}
