/*
 * Delivers a promo animation through a push message, then checks that it downloads, shows on the
 * menu spot, opens its link when tapped and loads again on a new initialize. The local server
 * serves the atlas and skeleton files the push lists. The push service is run directly with
 * Robolectric, and the game's frames pick up the promo.
 */
package com.taltavik.newgameproject;

import android.content.Intent;

import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.server.LocalGameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A promo animation from a push message (see AndroidGameRun); own JVM: the promo loader keeps its thread in statics. */
@RunWith(RobolectricTestRunner.class)
public class PromoAnimationTest extends AndroidGameRun {
	/**
	 * An atlas with one 64x64 region named promo, matching the skeleton's attachment.
	 */
	static final String PROMO_ATLAS = "\nskeleton.png\nsize: 64,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\npromo\n  rotate: false\n"
			+ "  xy: 0, 0\n  size: 64, 64\n  orig: 64, 64\n  offset: 0, 0\n  index: -1\n";
	/** A picture "promo" and a 200x200 touch box "box" around the root, which turns in "idle". */
	static final String PROMO_SKELETON = "{\"skeleton\":{\"spine\":\"3.6.53\"},\"bones\":[{\"name\":\"root\"}],"
			+ "\"slots\":[{\"name\":\"img\",\"bone\":\"root\",\"attachment\":\"promo\"},{\"name\":\"box\",\"bone\":\"root\",\"attachment\":\"box\"}],"
			+ "\"skins\":{\"default\":{\"img\":{\"promo\":{\"width\":64,\"height\":64}},\"box\":{\"box\":{\"type\":\"boundingbox\",\"vertexCount\":4,"
			+ "\"vertices\":[-100,-100,100,-100,100,100,-100,100]}}}},"
			+ "\"animations\":{\"idle\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":0.5,\"angle\":10}]}}}}}";

	@Test
	public void aPromoAnimationFromAPushIsDownloadedShownAndItsClickOpensItsLink() throws Exception {
		start(new JSONObject());
		server.files.put("skeleton.atlas", PROMO_ATLAS.getBytes("UTF-8"));
		server.files.put("skeleton.json", PROMO_SKELETON.getBytes("UTF-8"));
		String link = server.url("/click?promo=menu");
		// One spot, menu, centred at 640,360 with the idle animation. Its single action opens the
		// link on the UI thread.
		JSONObject promo = new JSONObject().put("type", "promo_anim").put("import_scale", "1")
				.put("spots", new JSONArray().put(new JSONObject().put("name", "menu").put("animation", "idle").put("position", "640,360").put("rotation", "0").put("scale", "1,1")))
				.put("files", new JSONArray().put(server.url(LocalGameServer.FILES + "skeleton.atlas")).put(server.url(LocalGameServer.FILES + "skeleton.json"))
						.put(server.url(LocalGameServer.FILES + "skeleton.png")))
				.put("actions", new JSONArray().put(new JSONObject().put("type", "url").put("url", link).put("thread", "ui")));
		// Expires one hour from now (3600000 ms), so the promo stays live through the test.
		JSONObject notification = new JSONObject().put("signature", "promo1").put("notification_type", "STICKY").put("maximum_launch_count", "10")
				.put("expire_on_time", "" + (System.currentTimeMillis() + 3600000)).put("actions", new JSONArray().put(promo));
		// The service is built and sent the messaging intent here, as a delivered push would start
		// it.
		Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification", notification.toString()))
				.create().startCommand(0, 1);
		waitFor("promo downloaded and loaded", PromoAnimationClient::isInitialized);
		onGl(() -> GameMain.mapScreen.setScreen(GameMain.mapScreen.startScreen)); // the "menu" spot
		waitFor("promo shown", () -> PromoAnimationManager.selectedSpot != null && "menu".equals(PromoAnimationManager.selectedSpot.spotID)
				&& PromoAnimationClient.spineAnim != null);
		// 640,360 is the spot's centre, inside the skeleton's 200x200 box around the root.
		onGl(() -> { game.touchDown(640, 360, 0, 0); game.touchUp(640, 360, 0, 0); });
		waitForOpened(link);
		// Initializing again must load the menu spot's animation once more.
		onGl(PromoAnimationClient::initialize); // as a new start (GameManager.startGame) does
		waitFor("promo loaded again", () -> PromoAnimationClient.animationMap.get("menu") != null);
	}
}
