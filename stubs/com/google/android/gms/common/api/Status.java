// Stand-in for Google Play services com.google.android.gms.common.api.Status: a status code (0 = success).
package com.google.android.gms.common.api;

public final class Status implements Result {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= CommonStatusCodes.SUCCESS;
	}

	public Status getStatus() {
		return this;
	}

	/**
	 * Bare number here; Play services prints the code's name.
	 */
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
