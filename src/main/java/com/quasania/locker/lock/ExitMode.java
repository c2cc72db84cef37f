/*
 * Enum of two exit kinds, BACK and CANCEL, carrying no other data.
 */
package com.quasania.locker.lock;

enum ExitMode 
{
    BACK, CANCEL
}
