// Plain stand-in for the Facebook Audience Network SDK: an ad error with a code and a message.
package com.facebook.ads;

/** Why an ad could not be loaded. */
public class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
