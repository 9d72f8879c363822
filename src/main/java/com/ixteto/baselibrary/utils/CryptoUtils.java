package com.ixteto.baselibrary.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the app's encrypted text data (used through CipherHelper).
 *
 * Format of encrypted text: Base64 (android.util.Base64.DEFAULT) of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext of the UTF-8 plain text. The AES-128 key comes from a password:
 * - createKey: the first 16 bytes of SHA-256(UTF-8 password);
 * - createAltKey: PBKDF2WithHmacSHA1(password, salt = UTF-8 "ixteto.cipher.salt", 1000
 *   iterations, 128 bits).
 * Data in this format can be made with any AES tool from the same key. A wrong key or damaged
 * data throws IllegalArgumentException.
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final byte[] ALT_SALT = utf8("ixteto.cipher.salt");
    private static final int ALT_ITERATIONS = 1000;

    private CryptoUtils() {
    }

    public static SecretKey createKey(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(utf8(password));
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecretKey createAltKey(String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ALT_SALT, ALT_ITERATIONS, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts data (format in the class comment) with key and returns the plain text. */
    public static String processWithKey(String data, SecretKey key) {
        byte[] raw = Base64.decode(data.trim(), Base64.DEFAULT);
        if (raw.length <= IV_LENGTH) {
            throw new IllegalArgumentException("encrypted data too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(raw, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** processWithKey with the createKey key of password. */
    public static String processWithPassword(String data, String password) {
        return processWithKey(data, createKey(password));
    }

    /** processWithKey with the createAltKey key of password. */
    public static String altProcessWithPassword(String data, String password) {
        return processWithKey(data, createAltKey(password));
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
