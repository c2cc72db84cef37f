package com.quasania.rating;

/**
 * Listener that can be registered with AppRater
 *
 */
public interface RatingCallback {
}
