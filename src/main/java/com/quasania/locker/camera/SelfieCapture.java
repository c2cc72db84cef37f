package com.quasania.locker.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;

import com.quasania.locker.lock.LockService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes the intruder selfies, keeps them, and gives the app names and icons shown beside them.
 */
public class SelfieCapture {

	/**
	 * Takes one photo with the front camera and saves it as
	 * files/selfie/yyyyMMdd_HHmmss_<package>_<wrongCount>.jpg, adds it to the recent list and
	 * marks the recent selfies unseen. Without a front camera, or when it can't be opened, nothing
	 * is taken. The camera is released after each photo.
	 */
	public static void takeSelfie(final Context context, String packageName, int wrongCount) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int front = -1;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				front = i;
			}
		}
		if (front < 0) {
			return;
		}
		final String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_"
				+ packageName + "_" + wrongCount + ".jpg";
		Camera camera = null;
		try {
			camera = Camera.open(front);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera taken) {
					taken.release();
					File dir = getSelfieDir(context);
					dir.mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(new File(dir, name));
						out.write(data);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					new RecentSelfiesStore(context.getSharedPreferences(
							"com.quasania.locker.lockService.current.selfie.list", Context.MODE_PRIVATE))
							.addSelfie(name);
					LockService.setSelfieEnabled(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
			}
		}
	}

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
