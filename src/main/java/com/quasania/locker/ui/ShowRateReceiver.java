package com.quasania.locker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShowRateReceiver extends BroadcastReceiver 
{
	final MainActivity2 activity;
	
	ShowRateReceiver( final MainActivity2 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		// Only this action sets showRateRequested on MainActivity2. Other actions are ignored.
		if( "com.quasania.locker.intent.action.service_showrate".equals( intent.getAction() ))
		{
			activity.showRateRequested = true;
		}
	}

}
