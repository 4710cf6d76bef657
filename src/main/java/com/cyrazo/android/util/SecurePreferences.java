/*
 * Wraps a SharedPreferences so each value is written as Base64 of a random 16-byte IV followed by
 * AES/CBC ciphertext. The 256-bit key is the SHA-256 of the secure key string. Every public method
 * maps the name through toKey first, so put, getString, containsKey and removeValue all agree on
 * the stored name. Writes use apply, so they reach disk in the background.
 */
package com.cyrazo.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values are stored AES-encrypted under a key derived from the
 * given secure key; with encryptKeys the preference names are stored as their hashes. An instance
 * reads back only what an instance built with the same secure key wrote.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences mPreferences;
    private final SecretKeySpec mKey;
    private final boolean mEncryptKeys;

    public SecurePreferences(Context context, SharedPreferences preferences, String secureKey, boolean encryptKeys) {
        mPreferences = preferences;
        mEncryptKeys = encryptKeys;
        // SHA-256 yields 32 bytes, so a secure key string of any length gives an AES-256 key.
        mKey = new SecretKeySpec(sha256(secureKey), "AES");
    }

    public void put(String key, String value) {
        // Storing null removes the entry, so getString then returns null.
        if (value == null) {
            removeValue(key);
        } else {
            mPreferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(toKey(key));
    }

    public void removeValue(String key) {
        mPreferences.edit().remove(toKey(key)).apply();
    }

    /**
     * Returns the stored value, or null when there is none or it cannot be decrypted with this key.
     */
    public String getString(String key) {
        String stored = mPreferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    private String toKey(String key) {
        // When hashed, the stored name is a fixed 44-character Base64 digest and cannot be turned
        // back into the original name.
        return mEncryptKeys ? Base64.encodeToString(sha256(key), Base64.NO_WRAP) : key;
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV for each write means the same value stored twice gives two different
            // strings.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            // Sixteen bytes or fewer leave no ciphertext after the IV.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] sha256(String s) {
        try {
            // SHA-256 is required on every Java platform, so this catch is not expected to run.
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
