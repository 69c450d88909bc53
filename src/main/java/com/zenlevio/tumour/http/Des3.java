/*
 * Encrypts text with encode and decrypts it with decode. Both build their Cipher through the same
 * helper, so the key and IV are always the same. The client and the server must agree on the key,
 * the IV and the padding byte for byte.
 */
package com.zenlevio.tumour.http;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The protocol's encoding of every request and reply: triple DES (CBC, PKCS5 padding) of the UTF-8
 * text under the key that the server shares, carried as Base64 text.
 */
public class Des3 {
    /**
     * DESedeKeySpec uses the first 24 bytes of this text as the key, so the UTF-8 text must be at
     * least 24 bytes long.
     */
    private final static String secretKey = "tumour-app-protocol-key!";
    /**
     * The IV must be exactly 8 bytes, the DES block size, or cipher.init throws.
     */
    private final static String iv = "01234567";
    private final static String encoding = "utf-8";

    public static String encode(String plainText) throws Exception {
        byte[] encryptData = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding));
        // NO_WRAP keeps the output on a single line so it can be placed in a request as it is.
        return Base64.encodeToString(encryptData, Base64.NO_WRAP);
    }

    /**
     * Line breaks in the text, as a reader that adds one after every line leaves, are ignored.
     */
    public static String decode(String encryptText) throws Exception {
        // Bad Base64 throws IllegalArgumentException. A wrong key or damaged data usually throws
        // BadPaddingException from doFinal. Both reach the caller.
        byte[] decryptData = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(decryptData, encoding);
    }

    /**
     * Each call builds a fresh Cipher, so encode and decode share no cipher state between calls or
     * threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(mode, keyFactory.generateSecret(new DESedeKeySpec(secretKey.getBytes(encoding))),
                new IvParameterSpec(iv.getBytes(encoding)));
        return cipher;
    }
}
