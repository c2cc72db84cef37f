/*
 * Reacts to pattern view events for LockService: it enables the right button once at least three
 * cells are drawn, checks the pattern in compare mode and warns about short patterns in create
 * mode.
 */
package com.quasania.locker.lock;

import com.quasania.locker.R;

class LockPatternListener implements
    PatternListener
{
    final LockService service;
    
    LockPatternListener(LockService aService)
    {
        service = aService;
    }
        
    @Override
    public void onPatternProgress()
    {
        if (service.patternView.getCellCount() >= 3) {
            service.enableRightButton();     
        } else {
            service.disableRightButton();
        }            
    }
    
    @Override
    public void onPatternReset()
    {
        service.disableRightButton();
    }

    @Override
    public void onPatternComplete()
    {
        if (LockService.ACTION_COMPARE.equals(service.action)) {
            // A one-cell pattern is ignored in compare mode; two or more cells are checked.
            if (service.patternView.getCellCount() > 1) { 
                service.checkPattern();
            }       
        } else if (LockService.ACTION_CREATE.equals(service.action)) { 
            if (service.patternView.getCellCount() < 3) {
                service.showPasswordResultText(R.string.pattern_too_short);
            } 
        }
    }

    @Override
    public void onPatternStart()
    {
        // Each new stroke resets the idle timer, clears the previous pattern and restores the
        // Correct display.
        service.lastActionTime = System.nanoTime();
        service.patternView.clearPattern();
        service.patternView.setDisplayMode(DisplayMode.Correct);
        if (LockService.ACTION_CREATE.equals(service.action)) {
        	if (service.rightAction == PatternStep.CONTINUE) {
        	}
        }
    }
}
