/*
 * Base for native ad implementations: start, stop, destroy and onError must be implemented, while
 * the lifecycle, view registration and binding hooks default to doing nothing.
 */
package com.facebook.ads.core;

import android.view.View;

import com.facebook.ads.core.adapter.NativeAdData;

public abstract class NativeAdBase {

    public abstract void start();

    public abstract void stop();

    public abstract void destroy();

    public void onResume() {

    }

    public void onPause() {

    }

    public abstract void onError(AdErrorInfo error);

    public void registerView(View view) {

    }

    public void bindAd(NativeAdData data) {

    }
}
