package com.quasania.locker.ui;

import android.view.View;

import com.quasania.locker.R;
import com.quasania.locker.lock.PasswordListener;

class PasswordLockListener implements PasswordListener
{
	final LockViewActivity activity;
	
	PasswordLockListener(final LockViewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onUserActivity()
	{
		// nanoTime stamp of the last user input.
		activity.timestamp = System.nanoTime();
	}
	
	@Override
	public void onPasswordInput(final String password) 
	{
		activity.cleanButton.setVisibility(View.VISIBLE);		
		// Input over 6 characters: create mode keeps the first 6 ("1234567" becomes "123456"),
		// while compare mode clears it. Lengths 4 to 6 enable next; shorter input disables it.
		if( password.length() > 6 ) 
		{
			if( LockViewActivity.createAction.equals( activity.action ))
			{
				activity.showToast( R.string.password_too_long );

				activity.passwordView.setPassword(password.substring(0, 6));
			}
			else 
			{
				activity.passwordView.clearPassword();
				activity.truncatePassword();
			}
			
			activity.passwordTextView.setTextColor(activity.getResources().getColor(R.color.text_first_level_color));
			activity.truncatePassword();
		} 
		else 
		{
			if( password.length() >= 4 )
				activity.enableNext();								
			else 
				activity.disableNext();

			activity.setPasswordText( password );
			if( LockViewActivity.compareAction.equals( activity.action ))
			{
				// In compare mode the input is verified on every change, not only when done.
				activity.checkPassword(false);
			}
		}
	}

	@Override
	public void onPasswordReset() 
	{
		activity.truncatePassword();
		activity.disableNext();
	}

	@Override
	public void onPasswordCancel() 
	{
		activity.truncatePassword();
		activity.disableNext();
	}

	@Override
	public void onPasswordHold() 
	{
		if( LockViewActivity.compareAction.equals( activity.action ))
		{
			// A hold verifies with the flag true.
			activity.checkPassword(true);
		}
	}

	@Override
	public void onPasswordDone() 
	{
	}	
}
