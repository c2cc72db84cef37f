package com.quasania.locker.lock;

/**
 * Action assigned to the right button while creating a pattern.
 */
enum PatternStep
{
    CONFIRM, CONTINUE
}
