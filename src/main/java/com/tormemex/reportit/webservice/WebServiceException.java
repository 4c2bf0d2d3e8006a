package com.tormemex.reportit.webservice;

import app.context.AppContext;

/**
 * A call to the account service failed. The message is the string resource that names the
 * failure, so callers can show getMessageResId() as it is.
 */
public class WebServiceException extends Exception {
    private final int messageResId;

    public WebServiceException(int messageResId, Throwable cause) {
        super(AppContext.getStringResource(messageResId), cause);
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
