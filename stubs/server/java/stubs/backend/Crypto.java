// Stub backend server (stubs.backend): the request/reply encodings the app uses (AES/CBC with IV in front, and the pay pages' XOR/Base64), server side.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Same schemes as the app's com.bravorio.fsds.util.enc.AES (AES/CBC/PKCS5Padding, random 16-byte
 * IV in front of the cipher text, Base64 without line breaks; a text key is its UTF-8 bytes when
 * 16, 24 or 32 bytes long, else their MD5) and com.galtenor.kxqp.pay.PayHandleUtil (each UTF-8 byte
 * XORed with every key byte in turn, then Base64).
 */
public final class Crypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    private static byte[] aesKey(String key) throws GeneralSecurityException {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length == 16 || raw.length == 24 || raw.length == 32) {
            return raw;
        }
        return MessageDigest.getInstance("MD5").digest(raw);
    }

    public static String aesEncrypt(String plain, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when text is not Base64 of IV + cipher text under key. */
    public static String aesDecrypt(String text, String key) {
        byte[] data = base64(text);
        if (data == null || data.length <= IV_LENGTH || (data.length - IV_LENGTH) % 16 != 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte xorByte(String key) {
        byte b = 0;
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            b ^= k;
        }
        return b;
    }

    public static String xorEncrypt(String plain, String key) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        byte k = xorByte(key);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k;
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /** The plain text, or null when text is not Base64. */
    public static String xorDecrypt(String text, String key) {
        byte[] data = base64(text);
        if (data == null) {
            return null;
        }
        byte k = xorByte(key);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Base64 (standard or URL-safe, line breaks allowed), or null. */
    public static byte[] base64(String text) {
        if (text == null) {
            return null;
        }
        String clean = text.replaceAll("\\s", "");
        if (clean.isEmpty()) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(clean);
        } catch (IllegalArgumentException e) {
            try {
                return Base64.getUrlDecoder().decode(clean);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

    public static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public static SecureRandom random() {
        return RANDOM;
    }
}
