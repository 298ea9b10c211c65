// Stand-in for the Audience Network ad service, which is not rebuilt here: it holds only the
// members the screens call, and its AdView never has an ad to give.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Answers as a service with no ad to give: the listener hears onError at once. */
    public void loadAd(AdViewLoadConfig config) {
        if (config.listener != null)
            config.listener.onError(this, new AdError("No fill: no ad is available"));
    }

    /** Nothing is loaded here, so there is nothing to release. */
    public void destroy() {
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
