package com.quasania.locker.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.update.DialogProvider;
import com.quasania.update.UpdateManager;

/**
 * Shows the update description. The user can either start the update or exit the app.
 */
public class VersionUpdateActivity extends LockerActivity implements OnClickListener{
	
	TextView updateButton;
	private TextView cancelButton;
	TextView descriptionView;
	private ScrollView contentView;
	String updateDescription;
	UpdateManager updateManager;
	DownloadDialog downloadDialog;
	/**
	 * Created during construction on the main thread, so its messages run there. Message 1 shows
	 * the description and disables the update button. Message 2 enables it, 444 shows download progress.
	 */
	Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what) {
			case 1:
				descriptionView.setText(updateDescription);
				updateButton.setEnabled(false);

				break;
			case 2:
				updateButton.setEnabled(true);	
				break;
			case 444:
				downloadDialog.updateProgress(updateManager.getProgress());
				break;
			default:
				break;
			}
		}

	};

	private ImageView backButton;
	
	
	private void setupViews()
	{

		backButton = (ImageView)findViewById(R.id.customized_asUp);
		updateButton = (TextView)findViewById(R.id.txt_version_update);
		cancelButton = (TextView)findViewById(R.id.txt_version_cancel);
		descriptionView = (TextView)findViewById(R.id.txt_update_description);
		descriptionView.setText("");
		
		TextView title = (TextView)findViewById(R.id.customized_title);
		title.setText(getString(R.string.vc_update));
		
		findViewById(R.id.right_ly).setVisibility(View.GONE);
		backButton.setImageResource(R.drawable.ic_action_cancel);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		
		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
	
	}

	
	private void loadUpdateInfo()
	{		
		final LockPreferences prefs = new LockPreferences(this);
		updateDescription = prefs.getString("updatedesc");
		
		// A cached "updatedesc" is shown at once. A null or empty value makes the worker fetch the
		// description instead.
		if(updateDescription != null && !"".equals(updateDescription))
			updateHandler.sendEmptyMessage(1);
		
		// UpdateManager is built off the main thread. Message 2 is sent only after updateManager
		// is assigned, so the update button is enabled only once the manager exists.
		new Thread(new Runnable(){
	
			public void run() {
		
				updateManager = new UpdateManager(VersionUpdateActivity.this,  LockPreferences.getDefault(VersionUpdateActivity.this), updateHandler, new DialogProvider() {
					public Dialog createDialog() {
						return downloadDialog = new DownloadDialog(VersionUpdateActivity.this, updateManager);
					}
				});
				
				if(updateDescription == null || "".equals(updateDescription)){
					
					// The worker only assigns the text. The view is updated inside the handler, on
					// the main thread.
					updateDescription = updateManager.getUpdateInfo().getDescription();
					updateHandler.sendEmptyMessage(1);

				}
				
				updateHandler.sendEmptyMessage(2);
								
			}		
		}).start();
		
	} 

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.txt_version_update:
				
				if(updateManager != null)
					updateManager.startUpdate();
		
				// The screen closes right after startUpdate returns.
				this.finish();
			
			break;
			
			case R.id.txt_version_cancel:
			case R.id.customized_asUp:
				
				
				// Cancel and back end the whole process, not just this screen.
				System.exit(0);
				break;
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customized_actionbar);
		RelativeLayout container = (RelativeLayout)findViewById(R.id.customized_container);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = (ScrollView) inflater.inflate(R.layout.activity_version_update, null);
		container.removeAllViews();
		container.addView(contentView);
		
		setupViews();
		loadUpdateInfo();

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		}

}
