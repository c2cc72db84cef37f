/*
 * Shows a full-screen overlay window listing recent selfies from a SharedPreferences store, then
 * clears that store. Each start command first removes any existing overlay. A hide action or null
 * intent then stops the service; any other intent registers the static receivers, builds window
 * params in initWindow and adds the view in showSelfies. The overlay closes on the back key or a
 * tap on disapper_layout. onDestroy unregisters the receivers and clears the store again.
 */
package com.quasania.locker.lock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;

import com.quasania.locker.R;
import com.quasania.locker.camera.RecentSelfiesStore;
import com.quasania.locker.camera.SelfieCapture;
import com.quasania.locker.camera.SelfieItem;
import com.quasania.locker.camera.SelfieTimeLineActivity;
import com.quasania.locker.receivers.HomeKeyReceiver;
import com.quasania.locker.ui.SelfieListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResentService extends Service implements View.OnClickListener, View.OnKeyListener {

	public static String TAG = "resentservice";
	
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private ListView selfieListView;
    private View rootView;
	/**
	 * Non-null means registered; registerReceivers skips a second registration and
	 * unregisterReceivers nulls it.
	 */
	private static HomeKeyReceiver closeDialogsReceiver = null;
	/**
	 * Created in onStartCommand before registerReceivers, built with this service.
	 */
	private static ScreenOffReceiver screenOffReceiver = null;

    /**
     * Must run before showSelfies, which adds the view with these params. NOT_TOUCH_MODAL lets
     * touches outside the window reach windows behind it.
     */
    private void initWindow() {
    	
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// TYPE_PHONE draws above applications; MATCH_PARENT on both axes with TRANSLUCENT format
		// covers the screen while transparent parts show what is beneath.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 
		        LayoutParams.TYPE_PHONE, 
		        LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_FULLSCREEN
		        | LayoutParams.FLAG_ALT_FOCUSABLE_IM
		        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
		        , PixelFormat.TRANSLUCENT);
		
		// getScreenOrientation always returns portrait, so the overlay is always portrait.
		layoutParams.screenOrientation = getScreenOrientation();

    }
    
    /**
     * Hides the overlay when one exists, and stops the service either way.
     */
    public static void requestHide(Context context) {
        Intent service = new Intent(context, ResentService.class);
        // Delivered through startService so onStartCommand handles it; if the service was not
        // running, this starts it only for it to stop again.
        service.setAction("com.quasania.locker.lock.resentservice.action.hide");
        context.startService(service);
    }
    
    private void showSelfies() {

    	ArrayList<SelfieItem> entries = new ArrayList<SelfieItem>();
    	LayoutInflater inflater = LayoutInflater.from(this); 
    	// Inflated with no parent because the WindowManager, not a view hierarchy, hosts it.
    	rootView = inflater.inflate(R.layout.activity_current_selfie, null);
    	rootView.setOnKeyListener(this);
    	// Focusable in touch mode so the view receives key events and onKey sees the back key.
    	rootView.setFocusable(true);
    	rootView.setFocusableInTouchMode(true);

		// Added before the list is loaded, so if loading throws, the caught exception leaves an
		// empty overlay on screen.
		windowManager.addView(rootView, layoutParams);
    	
		try {
			final SharedPreferences sharedPreferences = getSharedPreferences(
					"com.quasania.locker.lockService.current.selfie.list", Context.MODE_PRIVATE);
			RecentSelfiesStore store = new RecentSelfiesStore(sharedPreferences);
			List<String> list = store.getSelfies();
			
			for (String f : list){
				// parseSelfieFile yields a map whose date, time, app, packagename and wrongCount
				// entries fill the SelfieItem.
				HashMap<String, Object> map = (HashMap)SelfieTimeLineActivity.parseSelfieFile(this, f);
				SelfieItem item = new SelfieItem(
						(String) (map.get("date")),
						(String) (map.get("time")),
						(String) (map.get("app")),
						f,
						SelfieCapture.getAppIcon(this, (String)(map.get("packagename"))),
						true,
						(String)(map.get("wrongCount")));
				entries.add(item);
			}
			
			// The store is emptied after its entries are copied into entries; this also calls
			// LockService.setSelfieEnabled(false) and setUnlockCount(0).
			clearSelfieList();
			
			selfieListView = (ListView) rootView.findViewById(R.id.current_image_list);
			selfieListView.setCacheColorHint(0);
			SelfieListAdapter adapter = new SelfieListAdapter(this,
					R.layout.image_list_item, entries);
			
			selfieListView.setAdapter(adapter);

			rootView.findViewById(R.id.disapper_layout).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							// commit writes synchronously, so the store is empty before the
							// overlay is removed and the service stops.
							editor.clear();
							editor.commit();
							LockService.setSelfieEnabled(false);
							removeOverlay();
							stopSelf();
						}
					});
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

	private void registerReceivers(Context context) {
	    if (closeDialogsReceiver == null) {
    	    closeDialogsReceiver = new HomeKeyReceiver();
    		IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    		context.registerReceiver(closeDialogsReceiver, dialogFilter);
	    }
		IntentFilter screenOffFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, screenOffFilter);
	}

	private int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	private void unregisterReceivers(Context context) {
	    if (closeDialogsReceiver != null) {
    	    context.unregisterReceiver(closeDialogsReceiver);
            closeDialogsReceiver = null;
	    }
	    if (screenOffReceiver != null) {
    	    context.unregisterReceiver(screenOffReceiver);
    	    screenOffReceiver = null;
        }
	}

    private void clearSelfieList() {
		SharedPreferences sp = getSharedPreferences("com.quasania.locker.lockService.current.selfie.list",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		LockService.setSelfieEnabled(false);
		LockService.setUnlockCount(0);
    }
    
    final void removeOverlay() {
        try {
			// removeView throws when the view is not attached, for example on a second removal;
			// the exception is ignored so callers can remove freely.
			windowManager.removeView(rootView);
        } catch (Exception e) {
        }
    }


	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		}
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters receivers and clears the store even when no overlay was shown, as after a
		// hide start.
		unregisterReceivers(this);
		clearSelfieList();
	}
	
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:  
            removeOverlay();
            stopSelf();
            break;
        }
        // Returning true for every key consumes all keys, not only back.
        return true;
    }
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Any live overlay goes first. A hide, or a restart without an intent, then stops; any
	    // other start shows a new overlay.
	    if (rootView != null) removeOverlay();
	    if (intent == null || "com.quasania.locker.lock.resentservice.action.hide".equals(intent.getAction())) {
	        stopSelf();
	    } else {
		    // Created here so that registerReceivers gets a non-null receiver.
		    if (screenOffReceiver == null) {
	    	    screenOffReceiver = new ScreenOffReceiver(this);
		    }
			registerReceivers(this);
	        initWindow();
			showSelfies();
	    }
	    
	    return super.onStartCommand(intent, flags, startId);
	}

}
