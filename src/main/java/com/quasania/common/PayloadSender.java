package com.quasania.common;

import com.quasania.update.ApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Asks the server to send the recovery mail.
 */
public class PayloadSender {

    /**
     * Returns true only when the server accepted the request.
     */
    public static boolean send(RecoveryPayload payload, int lockType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", payload.email);
        params.put("lock_type", lockType);
        params.put("value", payload.value.toString());
        params.put("hashes", new JSONArray(Arrays.asList(payload.hashes)));
        try {
            return ApiClient.postData(System.getProperty("quasania.server", "http://updater.example")
                    + "/api/recovery_mail", params).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
