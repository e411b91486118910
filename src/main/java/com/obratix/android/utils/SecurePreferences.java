/*
 * Wraps a private SharedPreferences file so that each value is AES-encrypted before it is stored
 * and decrypted when it is read, with the key derived from a password by SHA-256. The constructor
 * builds three ciphers from that one key: CBC ciphers for values, and an ECB cipher for keys when
 * key encryption is enabled. The key cipher gives the same output for the same input every time,
 * so getString and putString can find an entry by encrypting the plain key again. Cryptographic
 * and encoding failures surface as CryptoRuntimeException.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores values in a SharedPreferences file as AES/CBC ciphertext, Base64-encoded with NO_WRAP,
 * so there are no line breaks. Entries written elsewhere in plain text cannot be read
 * back through getString.
 */
public final class SecurePreferences {
    private final Cipher decryptCipher;
    private final SharedPreferences preferences;
    private final Cipher encryptCipher;
    /**
     * Used only for keys, and only when encryptionEnabled is set.
     */
    private final Cipher keyCipher;
    private final boolean encryptionEnabled;

    public SecurePreferences(final Context context, final String name, final String password, final boolean encryptKeys) {
        super();
        try {
            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The IV is one AES block long, 16 bytes, filled from the first bytes of a fixed
            // string.
            final byte[] ivBytes = new byte[this.encryptCipher.getBlockSize()];
            System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, ivBytes, 0, this.encryptCipher.getBlockSize());
            final IvParameterSpec iv = new IvParameterSpec(ivBytes);
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the password length.
            // A null password throws NullPointerException, which neither catch clause handles.
            final byte[] keyBytes = digest.digest(password.getBytes("UTF-8"));
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            this.decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
            this.keyCipher.init(Cipher.ENCRYPT_MODE, key);
            this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // The flag decides only whether keys are encrypted; values are encrypted in every
            // case.
            this.encryptionEnabled = encryptKeys;
        }
        catch(GeneralSecurityException e) {
            throw new CryptoRuntimeException(e);
        }
        catch(UnsupportedEncodingException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    private static String encryptToBase64(final String value, final Cipher cipher) {
        try {
            return Base64.encodeToString(SecurePreferences.applyCipher(cipher, value.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch(UnsupportedEncodingException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    /**
     * Any doFinal failure, such as bad padding when decrypting data written with another key, is
     * rethrown unchecked.
     */
    private static byte[] applyCipher(final Cipher cipher, final byte[] input) {
        try {
            return cipher.doFinal(input);
        }
        catch(Exception e) {
            throw new CryptoRuntimeException(e);
        }
    }

    private String encryptKey(final String key) {
        return this.encryptionEnabled ? SecurePreferences.encryptToBase64(key, this.keyCipher) : key;
    }

    /**
     * Reverses encryptToBase64: Base64 decode, CBC decrypt, then UTF-8 decode. Text that is not
     * valid Base64 makes Base64.decode throw IllegalArgumentException, which this method does not
     * wrap.
     */
    private String decryptValue(final String value) {
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            bytes = SecurePreferences.applyCipher(this.decryptCipher, bytes);

            return new String(bytes, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    public final String getString(final String key) {
        // The key is encrypted twice, once for contains and once for the read. Both calls give the
        // same string because the key cipher is deterministic. An absent key returns null, not an
        // empty string.
        if(this.preferences.contains(this.encryptKey(key))) {
            return this.decryptValue(this.preferences.getString(this.encryptKey(key), ""));
        }

        return null;
    }

    public final void putString(final String key, final String value) {
        // A null value removes the entry instead of storing it.
        if(value == null) {
            this.preferences.edit().remove(this.encryptKey(key)).commit();
            return;
        }

        String storedKey = this.encryptKey(key);
        String storedValue = SecurePreferences.encryptToBase64(value, this.encryptCipher);
        this.preferences.edit().putString(storedKey, storedValue).commit();
    }
}
