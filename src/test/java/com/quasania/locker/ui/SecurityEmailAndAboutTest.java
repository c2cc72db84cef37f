package com.quasania.locker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.rating.PlayStoreLinks;
import com.quasania.rating.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityEmailAndAboutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void submit(Activity activity, String current, String email, String confirm) {
        if (current != null) {
            ((EditText) activity.findViewById(R.id.edt_current_email)).setText(current);
        }
        ((EditText) activity.findViewById(R.id.edt_new_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_confirm_new_email)).setText(confirm);
        activity.findViewById(R.id.btn_set_email).performClick();
    }

    private static String hint(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getHint().toString();
    }

    private String stored() {
        return new LockPreferences(app).getString(R.string.pref_key_security_email);
    }

    /** Set an email, then change it: a wrong format, a mismatch and a wrong current email are refused with their hints. */
    @Test
    public void setAndChangeSecurityEmail() {
        Activity activity = Robolectric.buildActivity(SetSecurityEmailActivity.class).setup().get();
        // the first click shows the inputs
        activity.findViewById(R.id.btn_set_email).performClick();
        submit(activity, null, "not-an-email", "not-an-email");
        assertEquals(app.getString(R.string.pref_def_email_wrong_format), hint(activity, R.id.edt_new_email));
        submit(activity, null, "me@mail.example", "you@mail.example");
        assertEquals(app.getString(R.string.pref_def_email_not_match), hint(activity, R.id.edt_new_email));
        assertNull(stored());
        submit(activity, null, "me@mail.example", "me@mail.example");
        assertEquals("me@mail.example", stored());
        assertEquals("m***@mail.example",
                ((EditText) activity.findViewById(R.id.edt_current_email)).getText().toString());

        // change it: the first click opens the inputs again
        activity.findViewById(R.id.btn_set_email).performClick();
        submit(activity, "other@mail.example", "new@mail.example", "new@mail.example");
        assertEquals(app.getString(R.string.pref_def_email_confirm_notice), hint(activity, R.id.edt_current_email));
        assertEquals("me@mail.example", stored());
        submit(activity, "me@mail.example", "new@mail.example", "new@mail.example");
        assertEquals("new@mail.example", stored());
    }

    /** The About screen's rate, share and mail actions start the store, a share chooser and a mail chooser. */
    @Test
    public void aboutActions() {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.ll_about_us_rate_the_app).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(PlayStoreLinks.playStoreUri(app.getPackageName()), rate.getData());
        assertFalse(RateDialog.isRatingEnabled(app));

        activity.findViewById(R.id.share_file).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        activity.findViewById(R.id.mail_us).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
