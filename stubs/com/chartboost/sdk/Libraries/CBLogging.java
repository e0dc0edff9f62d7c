// Stand-in for the Chartboost SDK com.chartboost.sdk.Libraries.CBLogging: log levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level { NONE, INTEGRATION, ALL }
}
