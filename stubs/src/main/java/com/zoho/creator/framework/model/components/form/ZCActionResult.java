// Stand-in for the SDK's action result: whether a record action succeeded and the server's message.
package com.zoho.creator.framework.model.components.form;

public class ZCActionResult {

    private final boolean success;
    private final String message;

    public ZCActionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
