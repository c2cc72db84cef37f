package com.quasania.locker.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.update.UpdateManager;
import com.quasania.util.ButtonFlat;

/**
 * An update prompt that back and outside touches cannot close. OK calls startUpdate and
 * dismisses; cancel only dismisses.
 */
public class UpdateDialog extends Dialog
{
	public UpdateDialog(final Context context, final UpdateManager updateManager)
	{
		super(context, R.style.no_connection);

		setContentView(R.layout.dialog_update);
		setCancelable(false);
		
		ImageView iconView = (ImageView)findViewById(R.id.package_icon);
		iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
		
		TextView headerTextView = (TextView)findViewById(R.id.header_text);
		
		headerTextView.setText(context.getString(R.string.update_available));
		
		TextView contentTextView = (TextView)findViewById(R.id.content_text);
		// The description is read once, at construction, so the update info must already be loaded
		// when the dialog is built.
		contentTextView.setText(updateManager.getUpdateInfo().getDescription());

		ButtonFlat okButton = (ButtonFlat) findViewById(R.id.ok_button); 
		okButton.setText(context.getString(R.string.update_button));
		okButton.setOnClickListener(new View.OnClickListener()
		{

			
			public void onClick(View v)
			{
				updateManager.startUpdate();
				UpdateDialog.this.dismiss();
			}
		});
		
		ButtonFlat cancelButton = (ButtonFlat) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UpdateDialog.this.dismiss();
			}
		});
	}
}
