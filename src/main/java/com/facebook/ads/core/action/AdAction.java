/*
 * Base for ad actions: subclasses give their type and perform the action, optionally reporting the
 * click first.
 */
package com.facebook.ads.core.action;

import android.content.Context;
import android.net.Uri;

import com.facebook.ads.core.util.AdActionType;
import com.facebook.ads.core.util.AndroidUtils;
import com.facebook.ads.core.util.StringUtils;
import com.facebook.ads.core.util.UrlRequestTask;

public abstract class AdAction {

  public abstract AdActionType getActionType();
  public abstract void perform();

  protected void reportClick(Context context, Uri uri) {

    String clickReportUrl = uri.getQueryParameter("native_click_report_url");
    // A request is sent, and the debug message shown, only when native_click_report_url is present
    // and non-empty.
    if (!StringUtils.isEmpty(clickReportUrl)) {
      new UrlRequestTask().execute(new String[]{clickReportUrl});
      AndroidUtils.displayDebugMessage(context, "Click logged");
    }
  }
}
