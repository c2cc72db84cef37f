/*
 * Pattern drawing callbacks, implemented by LockPatternListener for LockService.
 */
package com.quasania.locker.lock;

public interface PatternListener 
{
	void onPatternProgress();
	
    void onPatternReset();
    void onPatternComplete();
    void onPatternStart();
}
