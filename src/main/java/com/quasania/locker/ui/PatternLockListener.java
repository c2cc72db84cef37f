package com.quasania.locker.ui;

import com.quasania.locker.R;
import com.quasania.locker.lock.DisplayMode;
import com.quasania.locker.lock.PatternListener;

class PatternLockListener implements PatternListener
{

	final LockViewActivity activity;
	
	PatternLockListener(final LockViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPatternProgress() 
	{
		// A pattern of at least 3 cells enables next.
		if( activity.patternView.getCellCount() >= 3 )
			activity.enableNext();
		else
			activity.disableNext();
	}

	@Override
	public void onPatternReset()
	{
		activity.disableNext();
	}

	@Override
	public void onPatternComplete() 
	{
		if( LockViewActivity.compareAction.equals( activity.action ))
		{
			// Compare mode checks any pattern of 2 or more cells and ignores a single cell. Create
			// mode only warns when the pattern has fewer than 3.
			if( activity.patternView.getCellCount() > 1 )	activity.checkPattern();
		} 
		else 
		{
			if( LockViewActivity.createAction.equals( activity.action ))
			{
				if( activity.patternView.getCellCount() < 3 )
				{
					activity.showToast( R.string.pattern_too_short );

				}
			}			
		}		
	}

	@Override
	public void onPatternStart()
	{
		activity.timestamp = System.nanoTime();
		// Each new stroke clears the previous pattern and resets the display to Correct.
		activity.patternView.clearPattern();
		activity.patternView.setDisplayMode( DisplayMode.Correct );
		
		if( LockViewActivity.createAction.equals( activity.action ))
		{			
			
		}
		
	}	
}
