// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed (the server's
// error.message, the HTTP status, or the I/O failure).
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
