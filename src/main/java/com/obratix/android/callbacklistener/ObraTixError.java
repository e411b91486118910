/*
 * Both fields are set once in the constructor and never change. deliver builds one with the
 * server's error_code and error_msg, or with code -1 and the raw reply when that is not JSON.
 */
package com.obratix.android.callbacklistener;

/**
 * An error code and its message, as handed to a listener.
 */
public class ObraTixError {
	private final int errorCode;
	private final String errorMessage;

	public ObraTixError(int code, String message) {
		this.errorCode = code;
		this.errorMessage = message;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public String toString() {
		// This text is what GameExample's Printer shows for a failure or an error.
		return "ObraTixError [code=" + this.errorCode + ", message=" + this.errorMessage + "]";
	}
}
