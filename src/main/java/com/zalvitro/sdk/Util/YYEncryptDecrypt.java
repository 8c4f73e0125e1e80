/*
 * Reversibly turns a string into Base64 of its UTF-8 bytes, with no line breaks, and back again;
 * decrypt(encrypt(s)) returns s, and no key is involved.
 */
package com.zalvitro.sdk.Util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 保存密码时的可逆变换
 */
public class YYEncryptDecrypt {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String src) {
        return Base64.encodeToString(src.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) {
        return new String(Base64.decode(encrypted, Base64.NO_WRAP), UTF8);
    }
}
