// Stand-in for Facebook Audience Network com.facebook.ads.AdError: why a load failed.
package com.facebook.ads;

public class AdError {
	public static final AdError INTERNAL_ERROR = new AdError(2001, "Invalid placement id");
	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getErrorMessage() { return message; }
	public String toString() { return code + " " + message; }

	/** The answer to a load for a placement: null when it fills. A load needs a placement id. */
	static AdError fill(String placementId) {
		return placementId == null || placementId.trim().isEmpty() ? INTERNAL_ERROR : null;
	}
}
