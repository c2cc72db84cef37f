package com.quasania.locker.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasania.rating.PlayStoreLinks;
import com.quasania.rating.RateDialog;
import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.util.ShareHelper;

/**
 * 关于界面
 */
public class AboutUsActivity extends LockerActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView versionText;

	private ScrollView contentView;

	private void initActionBar() {
		backButton = (ImageView) findViewById( R.id.customized_asUp);
		((TextView) findViewById( R.id.customized_title)).setText(R.string.nav_about);
		findViewById( R.id.right_ly).setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}


	/**
	 * 去应用商店给个好评
	 */
	public void rateApp() {

		String name = getPackageName();
		startActivity(new Intent(Intent.ACTION_VIEW, PlayStoreLinks.playStoreUri(name)));
		RateDialog.setShowAgain(this, false);
	}

	/**
	 * 关注Google+
	 */
	public void openGooglePlus() {
		Uri url = Uri.parse(String.format("https://plus.google.com/u/0/communities/116283570173432722372"));
		Intent plusIntent = new Intent(Intent.ACTION_VIEW, url);
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
			plusIntent.setPackage("com.google.android.apps.plus");
			startActivity(plusIntent);
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(plusIntent);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			//去应用商店评分
			case R.id.ll_about_us_rate_the_app:
				rateApp();
				break;

			//关注Google+
			case R.id.follow_on_google_plus:
				openGooglePlus();
				break;

			case R.id.share_file:
				ShareHelper.share(this);
				break;

			case R.id.mail_us:
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, "feedback@app.example");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_CC, "feedback@app.example");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, getString(R.string.chose_the_software_to_send_email)));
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
		RelativeLayout container = (RelativeLayout) findViewById(R.id.customized_container);
		contentView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
		container.removeAllViews();
		container.addView(contentView);
		initActionBar();
		versionText = (TextView) findViewById(R.id.tv_about_us_version);

		findViewById(R.id.follow_on_google_plus).setOnClickListener(this);
		findViewById(R.id.share_file).setOnClickListener(this);
		findViewById(R.id.ll_about_us_rate_the_app).setOnClickListener(this);
		findViewById(R.id.mail_us).setOnClickListener(this);

		setTitle(R.string.nav_about);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			String version = pInfo.versionName;
			versionText.setText(String.format(getString(R.string.copyright_version), version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
