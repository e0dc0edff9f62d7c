/*
 * Shows the control settings panel, where the player picks between a d-pad and a swipe control
 * scheme. leftState (d-pad, button id 1) and rightState (swipe, button id 2) hold the selection,
 * and syncButtons copies them into the toggle button frames. Releasing a pointer over a hit area
 * updates both states and stores the choice in GameStorage. It then asks the owning RootScreen to
 * switch schemes, and RootScreen reads the stored value back. The close button returns to screen
 * 1. All drawing happens in paintGUI.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.levelselect.LevelSelectList;
import com.taltavik.levelselect.ScreenButton;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.SpriteSheet;

public class ControlPanelScreen extends GameScreen{

	RootScreen owner;
	SpriteSheet viewController;
	Sprite2 panelImage; 
	Sprite2 dpadOffImage; 
	Sprite2 dpadOnImage;
	Sprite2 swipOffImage; 
	Sprite2 swipOnImage ;
	/**
	 * 0 or 1, used directly as the frame index of the matching toggle button.
	 */
	int leftState, rightState; 
	Rectangle swipArea,dpadArea;
	ScreenButton[] toggleButtons;
	RenderEntity closeButton;

	public ControlPanelScreen (RootScreen owner){
		this.owner = owner;

		//_____________________________________________________________________ view controller load
		viewController = new SpriteSheet("VIEW_CONTROLLER",2048,2048,4,true);

		panelImage = new Sprite2("GUI/ControllerPanel/ControlPannel.png");


		dpadOffImage = new Sprite2("GUI/ControllerPanel/D-PadOff.png");
		dpadOnImage = new Sprite2("GUI/ControllerPanel/D-PadOn.png");

		swipOffImage = new Sprite2("GUI/ControllerPanel/swipOFF.png") ;
		swipOnImage = new Sprite2("GUI/ControllerPanel/swipON.png");

		// The hit areas are larger than the images, by 135 in width and 100 or 135 in height. They
		// sit on either side of x 640, the panel's horizontal centre.
		swipArea = new Rectangle(640 - swipOnImage.getWidth()-50 , 360 , swipOnImage.getWidth() + 135, swipOnImage.getHeight() + 100);
		dpadArea = new Rectangle(640 + dpadOnImage.getWidth() + 40  , 360 , dpadOnImage.getWidth() + 135, dpadOnImage.getHeight()+ 135);

		toggleButtons = new ScreenButton[]{
				new ScreenButton(2, 640 - swipOnImage.getWidth() - 60 , 360, new Sprite2[]{swipOffImage, swipOnImage}),
				new ScreenButton(1, 640 + dpadOnImage.getWidth() + 40,  360, new Sprite2[]{dpadOffImage, dpadOnImage}),
		};

		closeButton = RenderEntity.create(12, 50, 50, new Sprite2[]{
				new Sprite2("GUI/levelSelectScreen/close.png", Sprite2.DEFAULT_CONFIG),
				new Sprite2("GUI/levelSelectScreen/close_ON.png", Sprite2.DEFAULT_CONFIG)}, 
				140 , 140);
	}

	@Override
	public void update() {
	}

	/**
	 * Buttons with id 1 take leftState. Every other id, which here is only the swipe button, takes
	 * rightState.
	 */
	public void syncButtons ()
	{
		for (ScreenButton button : toggleButtons)
		{
			if (button.id == 1)
			{
				button.setFrame(leftState);
			}
			else
			{
				button.setFrame(rightState);
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch g, float alpha) {
		Sprite2.prepareFrame() ;
	}

	@Override
	public void paintGUI(PolygonSpriteBatch gSpriteBatch)
	{
		// Centres the panel on (640, 360) by subtracting half its size.
		Sprite2.draw(gSpriteBatch, panelImage, 640 - (panelImage.getWidth() / 2), 360 - (panelImage.getHeight() / 2));

		for (ScreenButton button : toggleButtons)
		{
			button.render(gSpriteBatch);
		}

		closeButton.draw(gSpriteBatch);

	}

	@Override
	public void paint3D(ModelBatch modelBatch) {
		
	}

	@Override
	public boolean onKeyPressed(int key)
	{
		return false;
	}

	@Override
	public void onKeyReleased(int key) {
	}

	@Override
	public void onPointerPressed(int x, int y, int pointer) {
	}

	/**
	 * The d-pad area is tested before the swipe area, so a point inside both selects the d-pad.
	 */
	@Override
	public void onPointerReleased(int pointer, int x, int y) {

		for (ScreenButton button : toggleButtons)
		{
			// The area test does not depend on the loop's button, so a hit always happens on the
			// first iteration and breaks there. The frame set on that button is then replaced by
			// syncButtons below.
			if (dpadArea.contains(x, y)) 
			{
				// Both branches of each ternary give the same value, so a d-pad tap always ends
				// with leftState 1 and rightState 0, and a swipe tap with the reverse.
				leftState = (leftState == 0 ?  1 : 1);
				rightState = (rightState == 0 ?  0 : 0);
				button.setFrame(leftState);
				GameStorage.save("control", leftState == 1 ? "on" : "off");
				// Stores scheme 2 for the d-pad. RootScreen.switchControlScheme maps a stored 2 to
				// its touch controls, and the swipe branch stores 1, which maps to keyboard
				// controls.
				GameStorage.save("control_scheme", String.valueOf(2));
				owner.switchControlScheme();
				break;
			}
			else if (swipArea.contains(x, y)) 
			{
				rightState = (rightState == 0 ?  1 : 1);
				leftState = (leftState == 0 ?  0 : 0);
				button.setFrame(rightState);
				// rightState is always 1 here, so a swipe tap stores "off" under "control" and a
				// d-pad tap stores "on".
				GameStorage.save("control", rightState == 0 ? "on" : "off");
				GameStorage.save("control_scheme", String.valueOf(1));
				owner.switchControlScheme();
				break;
			}
		}
		
		syncButtons();

		// Checked after the toggles, so one release can change the scheme and close the panel at
		// once.
		if (closeButton.contains(x, y))
		{
			onBackKey();
		}

	}

	@Override
	public void onPointerDragged(int x, int y, int pointer) {
	}

	@Override
	public void onBackKey() {
		// These flags are set before switching to screen 1 so the level select refreshes its
		// focus targets and arrows when it reappears.
		LevelSelectScreen.refreshTargets = true;
		LevelSelectList.showScrollArrows = true;
		GameMain.setScreen(1);

	}

	@Override
	public void handleSwipe(int dX, int dY) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onUserSelection(int buttonId, int pointerId) {

	}

}
