package com.bravorio.fsds.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers take and return text, and the byte variants take an explicit key.
 *
 * Scheme (shared with the server side): AES/CBC/PKCS5Padding, a random 16-byte IV written in front
 * of the cipher text; text forms are the UTF-8 plain text and the Base64 (no line breaks) of IV + cipher
 * text. A key given as text is its UTF-8 bytes when that is 16, 24 or 32 bytes long, else the MD5 of them.
 * The one-argument string helpers use the app's request key {@link CommonData#AESKey}.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText) {
        return encryptWithKey(plainText, CommonData.AESKey);
    }

    /** Same as {@link #encrypt}: its text form already is Base64. */
    public static String encryptToBase64(String plainText) {
        return encrypt(plainText);
    }

    public static byte[] encryptBytes(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(normalizeKey(key), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptString(String encryptedText) {
        return decrypt(encryptedText, CommonData.AESKey);
    }

    public static String encryptWithKey(String plainText, String keyString) {
        if (plainText == null || keyString == null) {
            return null;
        }
        byte[] out = encryptBytes(plainText.getBytes(StandardCharsets.UTF_8), keyString.getBytes(StandardCharsets.UTF_8));
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decrypts the Base64 text of IV + cipher text with the given key; null when it can't be read. */
    public static String decrypt(String encryptedText, String keyString) {
        if (encryptedText == null || keyString == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(encryptedText.trim(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] plain = decryptBytes(data, keyString.getBytes(StandardCharsets.UTF_8));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] decryptBytes(byte[] encryptedData, byte[] key) {
        if (encryptedData == null || key == null || encryptedData.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(normalizeKey(key), "AES"),
                    new IvParameterSpec(encryptedData, 0, IV_LENGTH));
            return cipher.doFinal(encryptedData, IV_LENGTH, encryptedData.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] normalizeKey(byte[] key) throws GeneralSecurityException {
        if (key.length == 16 || key.length == 24 || key.length == 32) {
            return Arrays.copyOf(key, key.length);
        }
        return MessageDigest.getInstance("MD5").digest(key);
    }

    public static native String hashString(String inputText);

    public static native String encryptWithMode(String plainText, int mode);
}
