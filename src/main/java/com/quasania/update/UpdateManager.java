/*
 * Checks for an app update once, at construction, and drives the update flow. shouldShowUpdate
 * limits the prompt to once per day unless the update is forced, recording the date in the given
 * preferences. startUpdate either opens the update URL or shows a provider dialog and downloads
 * the archive on a worker thread. That thread reports progress through the handler and, once the
 * stream ends, installs the file if it belongs to this package.
 */
package com.quasania.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checking & update
 */
public class UpdateManager {

  private final Context context;
  private final SharedPreferences prefs;
  private final String apkFileName = "nextVersion.apk";
  private final DialogProvider dialogProvider;
  /**
   * Volatile because cancel runs on a different thread from the download loop that polls it.
   */
  volatile boolean cancelled = false;
  Dialog dialog;
  String apkDirectory;
  boolean downloaded = false;
  int progress = 0;
  final UpdateInfo updateInfo;

  final Handler handler;

  /**
   * Leaves handler and dialogProvider null, so startUpdate shows no dialog and starts no download
   * unless the update is marked isGooglePlay; the update check runs synchronously on the calling
   * thread.
   */
  public UpdateManager(Context context, SharedPreferences preferences) {
    this.context = context;
    this.prefs = preferences;
    handler = null;
    dialogProvider = null;
    updateInfo = UpdateChecker.fetchUpdateInfo(context);
  }


  /**
   * Runs the update check synchronously on the calling thread; handler receives download progress
   * messages, and dialogProvider supplies the dialog shown while downloading.
   */
  public UpdateManager(Context context, SharedPreferences preferences, Handler handler, DialogProvider dialogProvider) {
    this.context = context;
    this.prefs = preferences;
    this.handler = handler;
    this.dialogProvider = dialogProvider;
    updateInfo = UpdateChecker.fetchUpdateInfo(context);
  }


  private void startDownload() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(UpdateManager.this.updateInfo.getUrl());

          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          conn.setConnectTimeout(2000);
          conn.connect();

          int total = conn.getContentLength();
          InputStream is = conn.getInputStream();
          File externalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
          UpdateManager.this.apkDirectory = externalPublicDir.toString();
          // If the directory is absent and mkdir fails, the stream is closed and the IOException
          // ends the download without installing.
          if (!externalPublicDir.exists() && !externalPublicDir.mkdir()) {
            is.close();
            throw new IOException("Cannot create " + externalPublicDir);
          }
          File file = new File(UpdateManager.this.apkDirectory, apkFileName);
          FileOutputStream fos = new FileOutputStream(file);

          byte[] buf = new byte[1024];
          int read;
          int current = 0;
          do {
            read = is.read(buf);
            current += Math.max(read, 0);
            // Progress is a percentage: 512 of 2048 bytes gives 25, and an unknown length (-1)
            // keeps it at 0.
            UpdateManager.this.progress = total > 0 ? (int) (current * 1.0f / total * 100) : 0;

            // Message 444 is sent after every read, including the final one; 998 follows only when
            // the stream ends.
            UpdateManager.this.handler.sendEmptyMessage(444);
            // End of stream marks the file complete; a cancel instead leaves downloaded false and
            // skips installation.
            if (read <= 0) {
              UpdateManager.this.handler.sendEmptyMessage(998);
              UpdateManager.this.downloaded = true;
              break;
            }
            fos.write(buf, 0, read);
          } while (!UpdateManager.this.cancelled);

          fos.close();
          is.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Runs whether the download finished, failed or was cancelled.
        if (UpdateManager.this.dialog != null) {
          UpdateManager.this.dialog.dismiss();
        }
        if (UpdateManager.this.downloaded) {
          UpdateManager.this.installApk();
        }
      }
    });
    thread.start();
  }

  final void installApk() {
    File file = new File(apkDirectory, apkFileName);
    // Installation proceeds only when the archive parses and its package name equals this app's.
    if (file.exists() && isPackageOfThisApp(file)) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
  }

  /**
   * The installer only replaces this app with an archive signed by the same key,
   * so the archive must belong to this app's package.
   */
  private boolean isPackageOfThisApp(File file) {
    PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
    return archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName);
  }

  private String today() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(new Date());
  }

  /**
   * Check if the update dialog been shown today.
   *
   * @return true if shown today, false if not.
   */
  private boolean shownToday() {
    // Compares today's yyyy-MM-dd string with the one shouldShowUpdate saved last.
    return today().equals(prefs.getString("last_show_date", ""));
  }

  public UpdateInfo getUpdateInfo() {
    return updateInfo;
  }

  public void cancel() {
    cancelled = true;
  }

  public int getProgress() {
    return progress;
  }

  /**
   * Whether should show the update dialog, it will save today's date if "shouldShowUpdate" returns true.
   *
   * @return true if should show the update dialog, false if not. (When no update available, or it has been shown today and the update is not forced.)
   */
  public boolean shouldShowUpdate() {
    boolean shouldShow;
    // A forced update is shown on every call; otherwise it is shown at most once per calendar day.
    shouldShow = updateInfo.isUpdatable() && (updateInfo.isForceUpdate() || !shownToday());
    if (shouldShow) {
      // commit writes synchronously, so the date is stored before this method returns.
      prefs.edit().putString("last_show_date", today()).commit();
    }
    return shouldShow;
  }

  public void startUpdate() {
    if (updateInfo.isGooglePlay()) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl()));
      context.startActivity(intent);
    }
    else {
      // The download starts only when there is a dialog to show.
      dialog = dialogProvider != null ? dialogProvider.createDialog() : null;
      if (dialog != null) {
        dialog.show();
        startDownload();
      }
    }
  }

}
