/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answered with
 * (message and code).
 */
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError code: " + errorCode + ", message: " + errorMessage + "}";
    }
}
