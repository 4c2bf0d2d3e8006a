/*
 * Supplies a logger per class; the socket asks for one once, in its constructor.
 */
package com.tormemex.hub.ixdetix.client;

public interface IxdeTixClientLoggerProvider {

    public IxdeTixClientLogger getLogger(Class<?> clazz);
}
