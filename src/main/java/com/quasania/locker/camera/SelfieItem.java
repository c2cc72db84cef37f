package com.quasania.locker.camera;

import android.graphics.drawable.Drawable;

import com.quasania.locker.ApplicationEX;

import java.io.File;

/**
 * One selfie row: when it was taken, on which app, with how many wrong tries, and its file in
 * files/selfie.
 */
public class SelfieItem {

	private final String date;
	private final String time;
	private final String appName;
	private final String fileName;
	private final Drawable appIcon;
	/** True for a selfie from the recent list shown after an unlock, false in the timeline. */
	private final boolean recent;
	private final String wrongCount;

	public SelfieItem(String date, String time, String appName, String fileName, Drawable appIcon,
			boolean recent, String wrongCount) {
		this.date = date;
		this.time = time;
		this.appName = appName;
		this.fileName = fileName;
		this.appIcon = appIcon;
		this.recent = recent;
		this.wrongCount = wrongCount;
	}

	/**
	 * Full path of the file in the selfie folder.
	 */
	public String getFilePath() {
		return new File(SelfieCapture.getSelfieDir(ApplicationEX.getAppContext()), fileName).getPath();
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getDateLabel() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getAppName() {
		return appName;
	}
}
