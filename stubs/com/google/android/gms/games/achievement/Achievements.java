// Stand-in for Google Play Games com.google.android.gms.games.achievement.Achievements.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
	Intent getAchievementsIntent(GoogleApiClient client);
}
