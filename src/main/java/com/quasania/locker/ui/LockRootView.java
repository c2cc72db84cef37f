package com.quasania.locker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class LockRootView extends RelativeLayout {

	public LockRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private OnKeyListener keyListener;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null) {
        	keyListener.onKey(this, event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);  
    }  	
	
	@Override
	public void setOnKeyListener(OnKeyListener l) {
		keyListener = l;
	}
}
