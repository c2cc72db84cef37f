/*
 * Reports the click, then opens the uri's link query parameter as a new Uri.
 */
package com.facebook.ads.core.action;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.ads.core.util.AdActionType;
import com.facebook.ads.core.util.AndroidUtils;

public class OpenLinkAction extends AdAction {

  private static final String TAG = OpenLinkAction.class.getSimpleName();
  private final Context context;
  private final Uri uri;

  public OpenLinkAction(Context context, Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  @Override
  public AdActionType getActionType() {
    return AdActionType.OPEN_LINK;
  }

  @Override
  public void perform() {
    // Reporting comes first, so the click is logged even if opening fails.
    reportClick(context, uri);

    // Exceptions from parsing or opening the link are only logged at debug level, not rethrown.
    try {
      AndroidUtils.openUri(context, Uri.parse(uri.getQueryParameter("link")));
    } catch (Exception e) {
      Log.d(TAG, "Failed to open link url: " + uri.toString(), e);
    }
  }
}
