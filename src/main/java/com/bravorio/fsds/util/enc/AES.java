package com.bravorio.fsds.util.enc;

/**
 * String helpers take and return text, and the byte variants take an explicit key.
 */
public class AES {
    public static native String encryptString(String plainText);

    public static native byte[] encryptBytes(byte[] data, byte[] key);

    public static native String decryptString(String encryptedText);

    public static native String encryptWithKey(String plainText, String keyString);

    public static native byte[] decryptBytes(byte[] encryptedData, byte[] key);

    public static native String hashString(String inputText);

    public static native String encryptWithMode(String plainText, int mode);
}
