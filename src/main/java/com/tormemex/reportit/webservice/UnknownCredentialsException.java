package com.tormemex.reportit.webservice;

/**
 * The service refused the user name or password.
 */
public class UnknownCredentialsException extends WebServiceException {
    public UnknownCredentialsException(int messageResId) {
        super(messageResId, null);
    }
}
