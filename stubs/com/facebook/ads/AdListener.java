// Stand-in for the Audience Network ad service, which is not rebuilt here: it holds only the
// members the screens call, and its AdView never has an ad to give.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
