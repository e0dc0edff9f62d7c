/*
 * Shows three full-screen help images in a fixed order and steps through them on input. A matching
 * pointer release or key 117 moves forward, and key 116 moves back. Stepping past either end
 * resets pageIndex to 0 and leaves through onBackKey. The constructor builds the pages from one
 * sprite sheet and sets level-select flags before the screen is shown, and in the pro version
 * paintGUI draws page-specific labels over each image.
 */
package com.taltavik.newgameproject.help;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.controls.TargetLock;
import com.taltavik.levelselect.LevelSelectList;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.SpriteSheet;

/**
 * Help Screen Class
 *
 * Shows the help pages one after another; a tap moves on to the next page.
 *
 */
public class HelpScreen extends GameScreen 
{
	Sprite2[] helpPages;
	/**
	 * Pointer id from the last press; -999 means no press is pending.
	 */
	int touchId;
	SpriteSheet helpAtlas = new SpriteSheet("VIEW_HELP", 2048, 2048, 4, true);
	int pageIndex;
	
	public HelpScreen()
	{
		helpPages = new Sprite2[]{
				new Sprite2("GUI/help/help0.png", helpAtlas),
				new Sprite2("GUI/help/help1.png", helpAtlas),
				new Sprite2("GUI/help/help2.png", helpAtlas)
		};
		
		// Entering help resets the target lock and marks the level select to register its targets
		// and show its scroll arrows on return.
		TargetLock.reset();
		LevelSelectScreen.refreshTargets = true;
		LevelSelectList.showScrollArrows = true;
	}

	public void update() 
	{
	}

	public void paint(PolygonSpriteBatch g,float deltaTime) 
	{
		Sprite2.flush();
	}

	public void paintGUI(PolygonSpriteBatch g) 
	{
		// pageIndex stays within 0..2, because every step that would leave that range resets it to
		// 0 first.
		Sprite2.draw(g, helpPages[pageIndex], 0, 0);
		
		if(GameMain.proVersion)
		{
			if(pageIndex == 0)
			{
				Sprite2.drawText(g, "DRAG TO MOVE", 230.40001F, 36, 255, 255, 255, 255, 0.8f, true);
				Sprite2.drawText(g, "SWIPE TO JUMP", 742.39996F, 36, 255, 255, 255, 255, 0.8f, true);
			}
			else if(pageIndex == 1)
			{
				Sprite2.drawText(g, "TAP PLAYER ICON TO SEE PETS", 230.40001F, 417.59998F, 255, 255, 255, 255, 0.54f, true);
				Sprite2.drawText(g, "TAP ON PET ICON TO SUMMON", 230.40001F, 467.99997F, 255, 255, 255, 255, 0.54f, true);
				Sprite2.drawText(g, "HOLD TO INTERACT WITH OBJECTS", 678.39996F, 432.00003F, 255, 255, 255, 255, 0.54f, true);
			}
			else if(pageIndex == 2)
			{
				Sprite2.drawText(g, "TAP THIS ICON TO SWITCH BETWEEN PETS", 384f, 540f, 255, 255, 255, 255, 0.8f, true);
			}
		}
	}

	public void paint3D(ModelBatch g) {
	
		
	}

	public boolean onKeyPressed(int key) 
	{
		return false;
	}

	public void onKeyReleased(int key) 
	{
		// Key 117 replays the stored touchId, so the release check passes and the page advances
		// just as a tap would.
		if(key == 117)
		{
			onPointerReleased(touchId, 24, 24);
		}
		else if(key == 116)
		{
			touchId = -999;
			pageIndex--;
			if(pageIndex >= helpPages.length)
			{
				pageIndex = 0;
				onBackKey();
			}
			else if(pageIndex < 0)
			{
				// Going back from the first page leaves help instead of wrapping round to the last
				// page.
				pageIndex = 0;
				onBackKey();
			}

		}
	}

	public void onPointerDragged(int x, int y, int pointer) 
	{


	}
	public void onPointerPressed(int pointerId, int x, int y) 
	{
		touchId = pointerId;
	}

	public void onPointerReleased(int pointerId, int x, int y) 
	{		
		
		// A release advances only if it comes from the pointer that pressed, or whenever the
		// platform reports ready; in that second case the pointer id is not checked.
		if(touchId == pointerId || GameApplication.instance.platform.isPlatformReady())
		{
			touchId = -999;
			pageIndex++;
			// Example: on page 2 of 3 the increment gives 3, which wraps to 0 and returns through
			// onBackKey, so the next visit starts on the first page.
			if(pageIndex >= helpPages.length)
			{
				pageIndex = 0;
				onBackKey();		
			}
		}
		
	}

	public void handleSwipe(int dx, int dy) {
		
	}

	public void onUserSelection(int x, int y) {
		
	}

	public void onPause() {
		
	}

	public void onBackKey() 
	{
		GameMain.setScreen(1);
	}

	public void onResume() 
	{
		
	}

}
