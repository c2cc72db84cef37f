package com.quasania.locker.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasania.common.PasswordHasher;
import com.quasania.common.PayloadSender;
import com.quasania.common.RecoveryPayload;
import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.LockConfig;
import com.quasania.util.ButtonFlat;

import java.io.File;

public class ConfirmEmailActivity extends LockerActivity implements
		View.OnClickListener {

	private ImageView backButton;
	ButtonFlat sendButton;
	EditText emailInput;
	ProgressBar progressBar;
	private String savedEmail;
	private TextView successText;
	int emailState;

    private void initActionBar() {
        backButton = (ImageView) findViewById( R.id.customized_asUp);
        ((TextView) findViewById( R.id.customized_title)).setText(R.string.activity_title_confirm_email);
        findViewById( R.id.right_ly).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

	private void setHintError(EditText field, String msg) {
		field.setText("");
		field.setHint(msg);
		field.setHintTextColor(getResources().getColor(R.color.patch_err_shadow));
	}

	TextView resultText;
	private final int STATE_IDLE = 101;
	private final int STATE_SENDING = 102;
	private final int STATE_SENT = 103;
	private final int STATE_FAILED = 104;

	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				emailState = STATE_FAILED;
				resultText.setText(getString(R.string.pref_def_email_send_failed));
				resultText.setTextColor(getResources().getColor(R.color.patch_err_shadow));
				resultText.setVisibility(View.VISIBLE);
				findViewById(R.id.txt_forgot_password).setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				emailInput.setEnabled(true);
				sendButton.setEnabled(true);
				sendButton.setText(getString(R.string.pref_def_email_send_try_again));
				progressBar.setVisibility(View.GONE);
				break;
			case 1:
				sendButton.setVisibility(View.GONE);
				showSuccess();
				emailState = STATE_SENT;
				progressBar.setVisibility(View.GONE);
				resultText.setText(getString(R.string.pref_def_email_send_successed));
				resultText.setTextColor(getResources().getColor(R.color.process_dialog_bg_clean_bt));
				resultText.setVisibility(View.VISIBLE);
				findViewById(R.id.txt_forgot_password).setVisibility(View.GONE);
				break;
			}
			deleteFilesIn("/data/data/com.quasania.locker/files/patterns/");
		}
	};

	private void initViews() {
		sendButton = (ButtonFlat) findViewById(R.id.btn_confirm_email);
		emailInput = (EditText) findViewById(R.id.edt_confirm_email);
		progressBar = (ProgressBar) findViewById(R.id.pbar_with_btn);
		successText = (TextView) findViewById(R.id.txt_confirm_success);
		resultText = (TextView) findViewById(R.id.email_send_result);

		successText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		loadEmail();
		if (savedEmail == null || "".equals(savedEmail)) {
			sendButton.setVisibility(View.GONE);
			setHintError(emailInput, getString(R.string.pref_def_email_hava_not_set));
			emailInput.setEnabled(false);
			sendButton.setEnabled(false);
		}
		emailState = STATE_IDLE;
	}

	static void deleteFilesIn(String folderPath) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void openMailApp(String email) {
		String url;
		String site = "mail.";
		if (email.contains("@gmail.")) {
			site += "google.com";
		} else if (email.contains("@mail.")) {
			site += "com";
		} else if (email.contains("@outlook.")) {
			site = "outlook.com";
		} else {
			site += email.replace("@", "");
		}
		url = "http://" + site;
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private boolean checkEmail() {
		loadEmail();
		final String email = savedEmail.trim();
		String typedEmail = emailInput.getText().toString().trim();
		if (email != null && typedEmail.equals(email)) {
			hideSendButton();
			progressBar.setVisibility(View.VISIBLE);
			emailInput.setEnabled(false);
			sendButton.setEnabled(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					LockConfig lockConfig = new LockConfig(
							getApplicationContext());
					RecoveryPayload payload = new RecoveryPayload();
					// 根据锁类型附加恢复数据
					switch (lockConfig.lockType) {
					case 1:
						payload.append(payload.getBase()
								+ lockConfig.recoverySuffix);
						break;
					case 2:
						payload.setHashes(new String[] { PasswordHasher.hash(
								ConfirmEmailActivity.this,
								lockConfig.password.toCharArray(), 360) });
						break;
					default:
						payload.setValue("0");
						break;
					}
					payload.setEmail(email);
					boolean res = PayloadSender.send(payload,
							lockConfig.lockType);
					resultHandler.sendEmptyMessage(res ? 1 : 0);
				}
			}).start();
			emailState = STATE_SENDING;
		} else {
			setHintError(emailInput, getString(R.string.pref_def_email_not_match));
		}
		return false;
	}

	

	private void hideSendButton() {
		sendButton.setVisibility(View.GONE);
		AnimationUtils.loadAnimation(this,
				R.anim.btn_switch_out);
	}

	private String loadEmail() {
		LockPreferences prefs = new LockPreferences(this);
		savedEmail = prefs.getString(R.string.pref_key_security_email);
		return savedEmail;
	}

	final void showSuccess() {
		emailInput.setVisibility(View.GONE);
		successText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_email:
			checkEmail();
			break;
		case R.id.txt_confirm_success:
			String email = emailInput.getText().toString().trim();
			openMailApp(email.substring(email.indexOf("@"), email.length()));
			break;
			
		case R.id.customized_asUp:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customized_actionbar);
		initActionBar();
		
		RelativeLayout container = (RelativeLayout) findViewById(R.id.customized_container);
		container.setBackgroundColor(getResources().getColor(R.color.backgorund_third_level_color));
		ScrollView contentView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.activity_confirm_email, null);		
		container.addView(contentView);
		
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		finish();
	}
}
