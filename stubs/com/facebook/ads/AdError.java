// Stand-in for the Audience Network ad service, which is not rebuilt here: it holds only the
// members the screens call, and its AdView never has an ad to give.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
