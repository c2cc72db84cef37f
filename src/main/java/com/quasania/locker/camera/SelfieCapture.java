package com.quasania.locker.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Where intruder selfies are kept, and the app names and icons shown beside them.
 */
public class SelfieCapture {

	/**
	 * The folder of selfie files, files/selfie in the app's private storage. It may not exist.
	 */
	public static File getSelfieDir(Context context) {
		return new File(context.getFilesDir(), "selfie");
	}

	/**
	 * Icon of the installed app, or null when the package is not installed.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Label of the installed app, or the package name itself when it is not installed.
	 */
	public static String getAppLabel(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}
}
