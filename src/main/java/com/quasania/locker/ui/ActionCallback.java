package com.quasania.locker.ui;

/**
 * Called when an action completes; it passes no result.
 */
public interface ActionCallback {
	void onComplete();
}
