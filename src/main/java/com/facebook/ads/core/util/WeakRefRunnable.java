package com.facebook.ads.core.util;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its target weakly, so a pending task does not keep the target alive.
 */
public abstract class WeakRefRunnable implements Runnable {

  private final WeakReference target;

  public WeakRefRunnable(Object target) {
    this.target = new WeakReference(target);
  }

  /**
   * @return the target, or null once it has been collected.
   */
  protected Object getTarget() {
    return target.get();
  }
}
