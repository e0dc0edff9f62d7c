package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.platform.Sprite2;

public class LoadingFade extends AnimatedState {

	/**
	 * Handles the fade-outs and fade-ins for a game world.
	 * States: 0 fading out, 1 showing, 2 fading in, 3 off.
	 */
	
	private int alpha;
	private int textAlpha;
	private int fadeSpeed;
	
	public boolean showText;
	// Set by the level select when it starts a fade into a level; cleared once the fade is off.
	public boolean running;
	private SpriteFont font;
	private WrappedText loadingText;
	
	public LoadingFade() {
		setState(0);
		
		showText = false;
		
		// Setup the text
		font = RootScreen.instance.font;
		loadingText = new WrappedText(font, 600, 100, "PLEASE WAIT", 1);
		loadingText.setHAlign(1);
	}

	@Override
	protected void updateState() 
	{
		// Only states 0 and 2 animate; 1 and 3 hold until setState is called from outside.
		switch (state)
		{
		case 0:
		{
			alpha += fadeSpeed;
			// Text fades in twice as fast as the background, so it reaches full opacity first; at
			// fadeSpeed 2 the fill takes 128 updates to reach 255.
			textAlpha += fadeSpeed * 2;
			
			alpha = alpha > 255 ? 255: alpha;
			textAlpha = textAlpha > 255 ? 255 : textAlpha;
			
			if (alpha == 255)
			{
				setState(1);
			}
			break;
		}
		case 2:
		{
			alpha -= fadeSpeed;
			// Text fades out five times faster, gone after 26 updates while the fill needs 128.
			textAlpha -= fadeSpeed * 5;
			
			alpha = alpha < 0 ? 0 : alpha;
			textAlpha = textAlpha >= 0 ? textAlpha : 0;
			
			if (alpha == 0)
			{
				setState(3);
			}
			break;
		}
		}
	}

	@Override
	protected void renderState(PolygonSpriteBatch batch) 
	{
		// A full-screen 1280x720 black fill whose alpha carries the fade.
		Sprite2.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, alpha);
		
		if (showText)
			loadingText.drawTinted(batch, 640, 360, 255, 255, 255, textAlpha);
	}

	@Override
	protected void enterState(int newState) 
	{
		switch (newState)
		{
		// Falls through into case 0 on purpose so turning off also zeroes both alphas.
		case 3:
		{
			showText = false;
			running = false;
		}
		case 0:
		{
			alpha = 0;
			textAlpha = 0;
			break;
		}
		case 1:
		case 2:
		{
			alpha = 255;
			textAlpha = 255;
			break;
		}
		}
		// Every state entry resets the speed to 2, overriding any change made earlier.
		fadeSpeed = 2;
	}

}
