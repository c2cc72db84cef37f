package com.facebook.ads.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Fetches ad assets into the cache folder before the ads are shown.
 */
public class AssetPreloader {

  private static final String TAG = AssetPreloader.class.getSimpleName();

  /**
   * Fetches the urls off the main thread and then calls listener.onPreloaded() once, on the
   * calling thread, whether or not the fetches succeeded.
   */
  public static void preload(final Context context, final List urls, final PreloadListener listener) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // Already off the main thread: fetch here and answer on this thread
      fetchAll(context, urls);
      listener.onPreloaded();
      return;
    }
    final Handler handler = new Handler();
    new Thread(new Runnable() {
      @Override
      public void run() {
        fetchAll(context, urls);
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onPreloaded();
          }
        });
      }
    }).start();
  }

  private static void fetchAll(Context context, List urls) {
    for (Object url : urls) {
      File file = new File(context.getCacheDir(), "ad_asset_" + Integer.toHexString(url.hashCode()));
      if (file.exists()) {
        continue;
      }
      try {
        InputStream in = new URL((String) url).openStream();
        try {
          OutputStream out = new FileOutputStream(file);
          try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
              out.write(buffer, 0, n);
            }
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
      } catch (IOException e) {
        Log.d(TAG, "Failed to preload " + url, e);
        file.delete();
      }
    }
  }
}
