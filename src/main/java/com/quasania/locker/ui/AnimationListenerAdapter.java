package com.quasania.locker.ui;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty bodies; subclasses override only what they need.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
