package com.quasania.locker.camera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.ui.SelfieListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists every selfie in files/selfie, newest first.
 */
public class SelfieTimeLineActivity extends LockerActivity implements View.OnClickListener {

	/**
	 * Reads a selfie file name of the form yyyyMMdd_HHmmss_<package>_<wrongCount>.jpg. The
	 * package may hold underscores, so the date and time are taken from the front and the wrong
	 * count from the back. Example: "20240131_235959_com.foo_bar_3.jpg" gives date "2024-01-31",
	 * time "23:59:59", packagename "com.foo_bar", wrongCount "3" and app the package's label.
	 */
	public static Map<String, Object> parseSelfieFile(Context context, String fileName) {
		String name = fileName.substring(0, fileName.lastIndexOf('.'));
		String rest = name.substring(16);
		String packageName = rest.substring(0, rest.lastIndexOf('_'));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("date", name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8));
		map.put("time", name.substring(9, 11) + ":" + name.substring(11, 13) + ":" + name.substring(13, 15));
		map.put("packagename", packageName);
		map.put("app", SelfieCapture.getAppLabel(context, packageName));
		map.put("wrongCount", rest.substring(rest.lastIndexOf('_') + 1));
		return map;
	}

	private void initActionBar() {
		ImageView backButton = (ImageView) findViewById(R.id.customized_asUp);
		((TextView) findViewById(R.id.customized_title)).setText(R.string.entrance_label_name_selfie);
		findViewById(R.id.right_ly).setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customized_actionbar);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.customized_container);
		container.removeAllViews();
		LayoutInflater.from(this).inflate(R.layout.activity_selfie_timeline, container);
		initActionBar();

		ArrayList<SelfieItem> items = new ArrayList<SelfieItem>();
		// The folder is missing until the first selfie is taken.
		String[] names = SelfieCapture.getSelfieDir(this).list();
		if (names != null) {
			Arrays.sort(names, Collections.reverseOrder());
			for (String f : names) {
				Map<String, Object> map = parseSelfieFile(this, f);
				items.add(new SelfieItem((String) map.get("date"), (String) map.get("time"),
						(String) map.get("app"), f,
						SelfieCapture.getAppIcon(this, (String) map.get("packagename")), false,
						(String) map.get("wrongCount")));
			}
		}

		ListView listView = (ListView) findViewById(R.id.selfie_list);
		listView.setAdapter(new SelfieListAdapter(this, R.layout.image_list_item, items));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customized_asUp:
			finish();
			break;
		}
	}
}
