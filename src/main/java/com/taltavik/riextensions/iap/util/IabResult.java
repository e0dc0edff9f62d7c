package com.taltavik.riextensions.iap.util;

/**
 * The outcome of a billing operation: a billing response code (0 = OK) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The code is appended to the message: "Success" with 0 becomes "Success (response: 0)".
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
