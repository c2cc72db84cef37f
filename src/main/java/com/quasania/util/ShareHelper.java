package com.quasania.util;

import android.content.Context;
import android.content.Intent;

import com.quasania.locker.R;
import com.quasania.rating.PlayStoreLinks;

public final class ShareHelper {

    /**
     * Offers the app's store link to any app that sends text.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.application_name));
        intent.putExtra(Intent.EXTRA_TEXT, PlayStoreLinks.playStoreUri(context.getPackageName()).toString());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
    }

}
