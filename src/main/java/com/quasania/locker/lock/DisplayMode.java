package com.quasania.locker.lock;

/**
 * Display state of the lock pattern view.
 */
public enum DisplayMode {

    /**
     * onPatternStart resets the view to Correct before each new stroke.
     */
    Correct,

    Animate,

    Wrong
}
