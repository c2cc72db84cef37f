/*
 * Shows captured photos in a list. For each row it loads the image file from disk and sizes the
 * image and its container against the screen width. It also fills in the app icon, the date and
 * time, and a caption that names the app in color. Rows passed back for reuse keep their old
 * contents, so every field is set again on each call.
 */
package com.quasania.locker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.applist.TextColorizer;
import com.quasania.locker.camera.SelfieItem;

import java.util.ArrayList;

public class SelfieListAdapter extends ArrayAdapter<SelfieItem> {

	private Context context;
	private int resourceId;
	private ArrayList<SelfieItem> items;

	/**
	 * Adapter for the image list.
	 */
	public SelfieListAdapter(Context context, int resourceId, ArrayList<SelfieItem> values) {

		super(context, resourceId, values);
		this.context = context;
		this.resourceId = resourceId;
		items = values;
	}

	/**
	 * Gets the layout of the image list item view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float itemWidth;
		float itemHeight;
		SelfieItem item = getItem(position);
		float ratio;

		// The file is decoded again on every bind, with no caching. An unreadable file gives null,
		// which the ratio branch below handles.
		Drawable photo = Drawable.createFromPath(item.getFilePath());

		{ // Bound on every call: a recycled row would still show the last item's photo and text.

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// The screen width is split into 40 units. On a 1080-pixel-wide display one unit is 27
			// px, so the image is 34 units (918 px) wide and the row is 36 units (972 px) wide.
			float unitDimension = (float) display.getWidth() / 40;
			if (photo != null) {

				// The height-to-width ratio keeps the photo's proportions. A 1200x1600 photo gives
				// 1.333, so its height is 1.333 times 32 units, about 1152 px at 27 px per unit. A
				// missing photo gives 0, which makes the image zero pixels tall.
				ratio = (float) photo.getIntrinsicHeight() / (float) photo.getIntrinsicWidth();
			} else {
				ratio = 0.0f;
			}
			itemWidth = 34 * unitDimension;
			itemHeight = ratio * (32 * unitDimension);
			// inflate the view with layout from images views
			LayoutInflater inflater = LayoutInflater.from(context);
			if (convertView == null) convertView = inflater.inflate(R.layout.image_list_item, null);

			String infoText = context.getResources().getString(R.string.selfie_image_info_text) + item.getAppName();
			((ImageView) convertView.findViewById(R.id.info_icon_image)).setImageDrawable(item.getAppIcon());

			((TextView) convertView.findViewById(R.id.info_date)).setText(item.getDateLabel() + " "
					+ item.getTime());

			((TextView) convertView.findViewById(R.id.info_text)).setText(TextColorizer.colorize(
					context, infoText, item.getAppName(), R.color.flat_orange));

			ImageView itemImage = (ImageView) convertView.findViewById(R.id.item_image);

			LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

			ViewGroup.LayoutParams linearLayoutParams = itemLayout
					.getLayoutParams();

			ViewGroup.LayoutParams imageLayoutParams = itemImage
					.getLayoutParams();

			imageLayoutParams.width = (int) (itemWidth);
			imageLayoutParams.height = (int) (itemHeight);

			linearLayoutParams.width = (int) (36 * unitDimension);
			// The row is one unit taller than the image, which leaves spacing below the photo.
			linearLayoutParams.height = imageLayoutParams.height + (int) unitDimension;

			itemImage.setLayoutParams(imageLayoutParams);
			itemImage.setBackgroundDrawable(photo);

		}

		return convertView;
	}
}
