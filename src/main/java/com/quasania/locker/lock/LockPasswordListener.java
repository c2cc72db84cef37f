/*
 * Forwards password view events to LockService, updating its buttons, input text and layout, and
 * in compare mode checking the password as it is typed or held.
 */
package com.quasania.locker.lock;

import android.view.View;

import com.quasania.locker.R;

class LockPasswordListener implements
    PasswordListener
{
    final LockService service;
    
    LockPasswordListener(LockService aService)
    {
        service = aService;
    }
    
    @Override    
    public void onUserActivity()
    {
        // The timestamp comes from System.nanoTime, so it only means something when compared with
        // other nanoTime readings.
        service.lastActionTime = System.nanoTime();        
    }
    
    @Override
    public void onPasswordInput(String input)
    {
    	
    	service.cleanButton.setVisibility(View.VISIBLE);
    	
		// Over six characters: create mode keeps the first six, so "1234567" becomes "123456" and
		// a too-long message shows; other modes clear the whole input.
		if (input.length() > 6) {
			if (LockService.ACTION_CREATE.equals(service.action)) {
				service.showPasswordResultText(R.string.password_too_long);
				// keep only the first six digits
				service.passwordView.setPassword(input.substring(0, 6));
			} else {
				// clear input
				service.passwordView.clearPassword();	
				service.limitPasswordLength();
			}
			service.passwordText.setTextColor(service.getResources().getColor(R.color.text_first_level_color));
			
			service.limitPasswordLength();
		} else {
			// Four to six characters enable the right button; fewer disable it.
			if (input.length() >= 4) {
				service.enableRightButton();
			} else {
				service.disableRightButton();
			}
			service.setupPasswordLayout(input);
			if (LockService.ACTION_COMPARE.equals(service.action)) {
				// checkPassword(false) runs on every accepted keystroke in compare mode, while
				// onPasswordHold calls it with true.
				service.checkPassword(false);
			}
		}
		
    }
    
    @Override
    public void onPasswordReset()
    {
    	service.limitPasswordLength();
        service.disableRightButton();
    }

    @Override
    public void onPasswordCancel()
    {
    	service.limitPasswordLength();
        service.disableRightButton();
    }
    
    @Override
    public void onPasswordHold()
    {
        if (LockService.ACTION_COMPARE.equals(service.action)) { 
            service.checkPassword(true);   
        }    
    }


	@Override
	public void onPasswordDone() {
		
	}
}
