// Stand-in for Google Play Games com.google.android.gms.games.GamesStatusCodes.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
