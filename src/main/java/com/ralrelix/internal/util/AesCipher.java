/*
 * Encrypts and decrypts byte arrays with AES in CFB mode under a key derived once, in the
 * constructor, from a password by PBKDF2 with HMAC-SHA1. Each encrypt call draws a fresh 16-byte
 * IV and prepends it to the ciphertext, and decrypt reads that IV back from the first 16 bytes.
 * Instances built from the same password derive the same key, so one can decrypt another's output.
 * The Base64 helpers turn that output into single-line text and back.
 */
package com.ralrelix.internal.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static SecureRandom random = new SecureRandom();
    private SecretKeySpec key;

    public AesCipher(String password) throws Exception {
        // Passes a fixed eight-byte salt, so the derived key depends on the password alone.
        this(password, new byte[8]);
    }

    private AesCipher(String password, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Three iterations and a 128-bit key length give a 16-byte AES key.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 3, 128);
        SecretKey secretKey = factory.generateSecret(spec);
        byte[] keyBuffer = secretKey.getEncoded();
        this.key = new SecretKeySpec(keyBuffer, "AES");
    }

    public final byte[] encrypt(byte[] plainText) throws Exception {
        byte[] iv = this.generateIv();
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.key, ivSpec);
        byte[] cipherText = cipher.doFinal(plainText);
        byte[] encryptedBytes = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encryptedBytes, 0, iv.length);
        System.arraycopy(cipherText, 0, encryptedBytes, iv.length, cipherText.length);
        return encryptedBytes;
    }

    protected byte[] generateIv() {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Input shorter than 16 bytes fails in the first array copy, before any decryption.
     */
    public final byte[] decrypt(byte[] encryptedBytes) throws Exception {
        byte[] iv = new byte[16];
        System.arraycopy(encryptedBytes, 0, iv, 0, iv.length);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] cipherText = new byte[encryptedBytes.length - iv.length];
        System.arraycopy(encryptedBytes, iv.length, cipherText, 0, cipherText.length);
        Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.key, ivSpec);
        return cipher.doFinal(cipherText);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
