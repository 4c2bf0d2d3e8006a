package com.tormemex.jni;

// Protocol families.

@SuppressWarnings("unused")

public class Socket_h
{

    /**
     * Numeric values that match Linux socket headers; other platforms may use other values for the
     * IPv6 family.
     */
    public static final int
        PF_INET =      2,	/* IP protocol family.  */
        PF_INET6 =     10,	/* IP protocol family, version 6.  */
        // Socket types.
        SOCK_STREAM =   1,	/* Sequenced, reliable, connection-based
                           byte streams.  */
        SOCK_DGRAM =    2	,	/* Connectionless, unreliable datagrams
                           of fixed maximum length.  */
        // Address families.
        AF_INET =	    2,		/* IP protocol family.  */
        AF_INET6 =	    10;		/* IP protocol family, version 6.  */

}
