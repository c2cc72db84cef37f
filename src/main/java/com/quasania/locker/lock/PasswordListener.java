/*
 * Password input callbacks, implemented by LockPasswordListener to drive LockService.
 */
package com.quasania.locker.lock;

public interface PasswordListener 
{
	void onUserActivity();
	
    void onPasswordInput(String input);
    void onPasswordReset();

    void onPasswordCancel();
    void onPasswordHold();
    void onPasswordDone();
}
