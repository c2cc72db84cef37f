package com.quasania.locker.settings;

/**
 * Timing of the top task check loop of BaseService.
 */
public final class AlarmConfig {

    /**
     * Milliseconds from one loop alarm to the next.
     */
    public static final long loopInterval = 1000;

}
