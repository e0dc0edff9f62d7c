package com.taltavik.player;

import static com.taltavik.Steps.key;
import static com.taltavik.Steps.tap;
import static com.taltavik.controls.LevelScript.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.controls.RootScreen;
import com.taltavik.platform.Overlay;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.switches.SwitchBase;
import org.junit.Test;

/**
 * The full-game lock: level 12 (= levelLockLevel) saved as reached, the player walks from its start into the key-card
 * reader KeyReader.012. The reader asks to buy the full game instead of taking a card; Yes goes to the purchase, which
 * nothing grants on desktop, so no card is spent and the door stays shut.
 */
public class KeyCardLockTest {
	static float doorY() {
		return RootScreen.gameplay.currentLevel.findEntity("Door.012").position.y;
	}

	float closedY;
	int cards;

	@Test
	public void aKeyCardDoorAtTheLockLevelAsksToBuyTheGame() throws Throwable {
		// The saved checkpoint and unlocked count are both 12. Three frames after tap(80, 80),
		// level 12 must be running.
		GameRun.play(Steps.prefs("locale", "ENGLISH", "checkpoint_to_play", "12", "unlocked_checkpoints", "12"), 10, tap(640, 520), 140,
				tap(80, 80), 3, (GameRun.Action) game -> {
					assertEquals(12, RootScreen.gameplay.levelIndex);
					closedY = doorY();
					cards = RootScreen.gameplay.world.getKeyCards();
					// Having cards means an unchanged count below shows the reader took none, not
					// that there was none to take.
					assertTrue(cards > 0); // a card would be there to take
					game.keyDown(Keys.RIGHT);
				}, 100, (GameRun.Action) game -> {
					game.keyUp(Keys.RIGHT);
					assertTrue(GameApplication.instance.overlay.isOpen()); // the reader asks
					assertFalse(((SwitchBase) RootScreen.gameplay.currentLevel.findEntity("KeyReader.012")).on);
					key(Keys.ENTER).run(game); // Yes: buy
				}, 40, (GameRun.Action) game -> {
					assertFalse(GameApplication.instance.overlay.isOpen());
					assertFalse(PurchaseManager.isFullGameUnlocked());
					assertEquals(cards, RootScreen.gameplay.world.getKeyCards());
					// The saved count matches the unchanged count in memory.
					assertEquals("" + cards, GameStorage.load("unlock_key_card", null));
					assertEquals(closedY, doorY(), 0);
				});
	}

	static Overlay overlay() {
		return GameApplication.instance.overlay;
	}

	/**
	 * The overlay's current dialog number, read by reflection from GameApplication's dialogId
	 * field.
	 */
	static int dialogId() throws Exception {
		java.lang.reflect.Field id = GameApplication.class.getDeclaredField("dialogId");
		id.setAccessible(true);
		return id.getInt(GameApplication.instance);
	}

	static float door10Y() {
		return RootScreen.gameplay.currentLevel.findEntity("Door.010").position.y;
	}

	/**
	 * Level 10 (before the lock level): the player walks from its start (x 3800) into KeyReader.010 (x 3900), before Door.010
	 * (x 4000, y -150). With cards it takes one and the door goes up 300; with none, Yes on "insert a card" leads to dialog 101,
	 * whose button goes to GameMain.showVideoAd (on desktop no video: its "No Video" dialog) and the door stays shut.
	 */
	@Test
	public void aKeyCardDoorTakesACardAndWithNoneLeftOffersAVideo() throws Throwable {
		// Starts with three saved cards. RIGHT is held until the count leaves 3, and it must land
		// on 2 both in memory and in storage. The door starts at y -150 and rises 300 to -450; the
		// -449 check leaves 1 px of float slack.
		enter(10).saved("unlock_key_card", "3").when("play", () -> true, game -> game.keyDown(Keys.RIGHT))
				.when("a card taken", () -> RootScreen.gameplay.world.getKeyCards() != 3, game -> {
					game.keyUp(Keys.RIGHT);
					assertEquals(2, RootScreen.gameplay.world.getKeyCards());
					assertEquals("2", GameStorage.load("unlock_key_card", null));
					assertFalse(overlay().isOpen());
				}).when("the door open", () -> door10Y() < -449, game -> {
				}).play(600);
		// With no cards saved, the reader asks for one. Yes leads to dialog 101, and its button
		// leads to dialog 0, the No Video dialog on desktop.
		enter(10).saved("unlock_key_card", "0").when("play", () -> true, game -> game.keyDown(Keys.RIGHT))
				.when("asked to insert a card", () -> overlay().isOpen(), game -> {
					game.keyUp(Keys.RIGHT);
					key(Keys.ENTER).run(game); // Yes
				}).when("dialog 101", () -> overlay().isOpen() && dialogId() == 101, game -> key(Keys.ENTER).run(game))
				.when("the video asked for", () -> overlay().isOpen() && dialogId() == 0, game -> {
					assertEquals(0, RootScreen.gameplay.world.getKeyCards());
					assertEquals("0", GameStorage.load("unlock_key_card", null));
					// Still exactly at -150, so without a card the door never moves.
					assertEquals(-150, door10Y(), 0);
				}).play(600);
	}
}
