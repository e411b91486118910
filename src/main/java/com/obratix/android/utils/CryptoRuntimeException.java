/*
 * Unchecked wrapper that SecurePreferences throws around cryptographic and encoding failures.
 */
package com.obratix.android.utils;

public final class CryptoRuntimeException extends RuntimeException {
    public CryptoRuntimeException(final Throwable cause) {
        super(cause);
    }
}
