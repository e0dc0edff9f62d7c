/*
 * Starts CinematicWebView with a "url" extra and a "timer" extra of 60000, then checks that its
 * WebView loaded exactly that url and that a click on the skip button finishes the activity, which
 * is not finishing before the click.
 */
package com.taltavik.riextensions.ui.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.taltavik.riextensions.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CinematicWebViewTest {
	@Test
	public void opensItsUrlAndTheSkipButtonClosesIt() {
		String url = "file:///android_asset/cinematic/intro.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinematicWebView.class).putExtra("url", url).putExtra("timer", 60000);
		CinematicWebView view = Robolectric.buildActivity(CinematicWebView.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) view.findViewById(AppResources.id.cinematicView)).getLastLoadedUrl());
		assertFalse(view.isFinishing());
		view.findViewById(AppResources.id.skip_btn).performClick();
		assertTrue(view.isFinishing());
	}
}
