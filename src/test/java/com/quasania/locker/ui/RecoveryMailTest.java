package com.quasania.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Forgotten password: the security email is confirmed and the server sends the recovery mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryMailTest {
    // an internationalised address with a plus: the request must reach the server as signed
    private static final String EMAIL = "jörg+lock@例子.中国";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("quasania.server", server.baseUrl());
        // pattern lock: cells (0,0) (0,1) (0,2) (1,2)
        new LockPreferences(app).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern)
                .putString(R.string.pref_key_pattern, "\u0000\u0001\u0002\u0005")
                .putString(R.string.pref_key_security_email, EMAIL).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("quasania.server");
        server.stop();
    }

    /** Opens the screen as the lock's "forgot password" does, types the email and presses send. */
    private ConfirmEmailActivity confirm(String email) throws Exception {
        ConfirmEmailActivity activity = Robolectric.buildActivity(ConfirmEmailActivity.class,
                new Intent(app, ConfirmEmailActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.edt_confirm_email)).setText(email);
        activity.findViewById(R.id.btn_confirm_email).performClick();
        for (long end = System.currentTimeMillis() + 5000; activity.progressBar.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(ConfirmEmailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rightEmailSendsTheRecoveryMail() throws Exception {
        File outbox = tmp.newFolder("outbox");
        server.setOutbox(outbox);
        ConfirmEmailActivity activity = confirm(" " + EMAIL + " ");
        assertEquals(app.getString(R.string.pref_def_email_send_successed), text(activity, R.id.email_send_result));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_confirm_success).getVisibility());
        String mail = new String(Files.readAllBytes(new File(outbox, "mail-1.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.startsWith("To: " + EMAIL + "\n"));
        assertTrue(mail, mail.contains("Recovery data: pattern:0125\n"));
    }

    @Test
    public void wrongEmailAndServerRefusalAreShown() throws Exception {
        ConfirmEmailActivity activity = confirm("someone@example.com");
        EditText input = (EditText) activity.findViewById(R.id.edt_confirm_email);
        assertEquals(app.getString(R.string.pref_def_email_not_match), input.getHint().toString());
        assertEquals("", input.getText().toString());
        assertTrue(activity.sendButton.isEnabled());

        // no outbox: the server cannot send the mail
        activity = confirm(EMAIL);
        assertEquals(app.getString(R.string.pref_def_email_send_failed), text(activity, R.id.email_send_result));
        assertFalse(activity.findViewById(R.id.txt_confirm_success).getVisibility() == View.VISIBLE);
    }
}
