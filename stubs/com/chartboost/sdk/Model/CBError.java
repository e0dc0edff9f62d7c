// Stand-in for the Chartboost SDK com.chartboost.sdk.Model.CBError: why a cache/show or a click failed.
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError { INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, INVALID_LOCATION, ASSETS_DOWNLOAD_FAILURE }

	public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED, AGE_GATE_FAILURE, NO_HOST_ACTIVITY, INTERNAL }
}
