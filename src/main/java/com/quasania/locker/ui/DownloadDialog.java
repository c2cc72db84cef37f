package com.quasania.locker.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.update.UpdateManager;

/**
 * A progress dialog that back and outside touches cannot close; only the cancel button acts.
 */
public class DownloadDialog extends Dialog
{
	private final ProgressBar progressBar;
	
	public DownloadDialog(final Context context, final UpdateManager updateManager)
	{
		super(context, R.style.no_connection);

		setContentView(R.layout.dialog_download);
		setCancelable(false);
		
		progressBar = (ProgressBar)findViewById(R.id.update_progress);
		progressBar.setProgress(0);
		
		TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				updateManager.cancel();
				// Cancel always stops the download. For a mandatory update it also ends the
				// process.
				if (updateManager.getUpdateInfo().isForceUpdate())
					System.exit(0);
			}
		});
	}
	
	public void updateProgress(final int progress)
	{
		// ProgressBar clamps the value to the range 0 to max.
		progressBar.setProgress(progress);
	}
}
