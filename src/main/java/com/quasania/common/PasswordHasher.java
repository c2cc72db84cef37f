package com.quasania.common;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 hash of a password, salted with the package name, as lowercase hex.
 */
public class PasswordHasher {

    public static String hash(Context context, char[] password, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password, context.getPackageName().getBytes(Charset.forName("UTF-8")), iterations, 160);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
