package com.facebook.ads.core.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a GET to each given url in the background, e.g. to report a click; the answer is not read.
 */
public class UrlRequestTask extends AsyncTask<String, Void, Void> {

  private static final String TAG = UrlRequestTask.class.getSimpleName();

  @Override
  protected Void doInBackground(String... urls) {
    for (String url : urls) {
      try {
        URLConnection connection = new URL(url).openConnection();
        connection.getInputStream().close();
      } catch (IOException e) {
        Log.d(TAG, "Failed to send request to " + url, e);
      }
    }
    return null;
  }
}
