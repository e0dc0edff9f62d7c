package com.taltavik.riextensions.iap.util;

/**
 * A billing operation that failed, with its result.
 */
public class IabException extends Exception {
	private final IabResult result;

	/**
	 * The exception's message is the result's message, so it also carries the response code.
	 */
	public IabException(int response, String message) {
		super(new IabResult(response, message).getMessage());
		result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
