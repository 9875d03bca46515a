package com.welromex.repair.exception;

/**
 * An error whose message is shown to the user as it is.
 */
public class CommonException extends RuntimeException {
    protected int code;
    protected String message;

    public CommonException() {
    }

    public CommonException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
