// Stand-in for the SDK's exception: a message with a numeric type (2 = no network), an optional log detail and the API call it came from.
package com.zoho.creator.framework.exception;

import com.zoho.creator.framework.utils.ZCAPI;

public class ZCException extends Exception {

    private final int type;
    private final String logMessage;
    private transient ZCAPI zcApi;

    public ZCException(String message, int type) {
        this(message, type, null);
    }

    public ZCException(String message, int type, String logMessage) {
        super(message);
        this.type = type;
        this.logMessage = logMessage;
    }

    public int getType() {
        return type;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public ZCAPI getZcApi() {
        return zcApi;
    }

    public void setZcApi(ZCAPI zcApi) {
        this.zcApi = zcApi;
    }
}
