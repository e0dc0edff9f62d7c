package com.taltavik.riextensions.utilities;

public class UserAgentProvider {
	/** The VM's HTTP user agent ("Dalvik/... (Linux; U; Android ...)"), or the Java one. */
	public static String getUserAgent() {
		// When http.agent is unset, the Java version stands in.
		String agent = System.getProperty("http.agent");
		return agent != null ? agent : "Java/" + System.getProperty("java.version");
	}
}
