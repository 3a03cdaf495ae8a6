package com.synolix.iptvsmartersnew.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    /**
     * Stored profiles and the test fixtures are encrypted with this key.
     */
    public static final String KEY = "XcIpTvSmArTeRsNw";

    // Values are stored as Base64 of AES with KEY; a value that does not decrypt comes back as it was.
    public static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // If KEY's UTF-8 length moves away from 16, 24 or 32 bytes, init throws. Every decrypt
            // then returns its input.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }
}
