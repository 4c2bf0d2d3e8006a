package com.tormemex.reportit.webservice;

/**
 * The service could not be reached or answered with an error other than bad credentials. A
 * message of unknown_server_error means no specific reason is known.
 */
public class WebServiceUnavailableException extends WebServiceException {
    /**
     * The message id and cause go unchanged to WebServiceException.
     */
    public WebServiceUnavailableException(int messageResId, Throwable cause) {
        super(messageResId, cause);
    }
}
