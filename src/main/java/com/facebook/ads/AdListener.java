package com.facebook.ads;

/**
 * Interface definition for a callback to be invoked when an {@code AdRotator} has loaded its ads
 */
public interface AdListener {

    /**
     * Called to indicate that the ads have loaded, this is triggered again when the ads are refreshed
     */
    void onAdLoaded();

    /**
     * Called to indicate that the ads failed to load.
     *
     * @param adError Error object with the error code and description.
     */
    void onAdError(AdError adError);
}
