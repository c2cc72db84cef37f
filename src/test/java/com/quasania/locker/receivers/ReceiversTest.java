package com.quasania.locker.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quasania.locker.R;
import com.quasania.locker.lock.LockConfig;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.ui.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The install referrer's channel and sub channel are stored in "installchannelrecoder". */
    @Test
    public void installReferrerStoresChannel() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", "utm_source%3Dstore%26channel%3Dc42%26sub_ch%3Ds7");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences recorder = app.getSharedPreferences("installchannelrecoder", Context.MODE_PRIVATE);
        assertEquals("c42", recorder.getString("channel", null));
        assertEquals("s7", recorder.getString("sub_ch", null));
    }

    private String dial(String number) {
        final String[] result = new String[1];
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * The launch number opens the main screen, the recovery code starts LockService's recovery,
     * which opens lock creation of the current type; both numbers are cleared. Others pass.
     */
    @Test
    public void dialCodes() {
        assertEquals("12345", dial("12345"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        assertNull(dial(app.getString(R.string.pref_def_dial_launch_number)));
        assertEquals(MainActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new LockPreferences(app).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern).commit();
        String code = new LockPreferences(app).getString(R.string.pref_key_recovery_code);
        assertNotNull(code);
        assertNull(dial(code));
        Intent recovery = shadowOf(app).getNextStartedService();
        assertEquals(LockService.ACTION_RECOVERY, recovery.getAction());
        assertEquals(LockService.class.getName(), recovery.getComponent().getClassName());

        Robolectric.buildService(LockService.class, recovery).create().startCommand(0, 1);
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(LockViewActivity.createAction, create.getAction());
        LockConfig options = (LockConfig) create.getSerializableExtra(LockService.class.getName() + ".extra.options");
        assertEquals(2, options.lockMode);
    }
}
