/*
 * Shows a full-screen ad laid out in a fixed design coordinate space and turns a tap into either
 * closing it or opening its click URL. Drawing and touch handling both use the screen-to-design
 * scale from Utils, so a point drawn in design units and a tap mapped back land in the same place.
 * onDraw reports the first draw to AdManager. It then paints a black background, the centred main
 * image, the text, and the two button images in the bottom corners. Every tap ends in close, which
 * releases the bitmaps, notifies AdManager and finishes the host, so the context must be an
 * Activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.InputStream;

class AdOverlayView extends View  implements View.OnTouchListener
{
	/**
	 * Kept for asset loading and cast to Activity in close.
	 */
	Context context;
	Bitmap mainImage,yesButton,noButton;
	String text,clickUrl;
	Matrix matrix = new Matrix();
	/**
	 * Makes the adShown callback fire once per view, even though onDraw runs on every redraw.
	 */
	boolean adShown=false;
	public AdOverlayView(Context context,  String text, String clickUrl, String[] beacons, Bitmap mainImage)
	{
		super(context);
		this.context = context;
		this.text = text;
		this.clickUrl = clickUrl;
		this.mainImage = mainImage;
		setOnTouchListener(this);
		
		// A leading slash is removed in loadBitmap, so these load "donotdelete/yes.png" and
		// "donotdelete/no.png" from the app assets.
		yesButton = loadBitmap("/donotdelete/yes.png");
		noButton = loadBitmap("/donotdelete/no.png");
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		try
		{
			if (adShown == false)
			{
				adShown = true;
				if (AdManager.adListener != null)
					AdManager.adListener.adShown();
			}
			
			// The reset is needed because the matrix is reused across draws, and preScale would
			// otherwise compound the previous scale. Example: a design width of 800 on a
			// 1600-pixel screen gives a factor of 2.
			matrix.reset();
        	matrix.preScale((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth(), (float)Utils.getScreenHeight() / (float)Utils.getDesignHeight());
        	canvas.setMatrix(matrix);
        	
			canvas.drawRGB(0, 0, 0);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			
			if (mainImage != null)
				canvas.drawBitmap(mainImage, Utils.getDesignWidth() / 2 - mainImage.getWidth() / 2, Utils.getDesignHeight() / 2 - mainImage.getHeight() / 2, paint);
	
			if (text != null)
			{
				Paint pa = new Paint(Paint.FILTER_BITMAP_FLAG);
				pa.setColor(Color.rgb(255, 255, 255));
				pa.setTypeface(Typeface.DEFAULT_BOLD);
				// Text size follows the larger screen side, for example 1920 / 32 = 60. It is
				// applied under the scaled canvas.
				pa.setTextSize(Math.max(Utils.getScreenWidth(),Utils.getScreenHeight())/32);
				
				if (mainImage == null)
				{
					// With no image, the text is centred horizontally from its measured width, and
					// its baseline sits half a text size above the design centre.
					canvas.drawText(text, Utils.getDesignWidth() / 2 - pa.measureText(text) / 2, Utils.getDesignHeight() / 2 - pa.getTextSize() / 2, pa);
				}
				else
				{
					// With an image, the baseline sits one text size below the image's bottom
					// edge.
					canvas.drawText(text, Utils.getDesignWidth() / 2 - pa.measureText(text) / 2,  Utils.getDesignHeight() / 2 + mainImage.getHeight() / 2 + pa.getTextSize(), pa);
				}
			}
			
			if (yesButton != null)
				canvas.drawBitmap(yesButton, Utils.getDesignWidth() - yesButton.getWidth(), Utils.getDesignHeight() - yesButton.getHeight(), paint);
			
			if (noButton != null)
				canvas.drawBitmap(noButton, 0, Utils.getDesignHeight() - noButton.getHeight(), paint);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// Any drawing failure closes the ad rather than leaving a broken screen up.
			close();
		}
	}
	/**
	 * x and y are in design units, already unscaled by onTouch. The pointer argument is not read.
	 */
	public void handleTap(int x, int y, int pointer)
	{
		try
		{
			// the "no" button sits in the bottom-left corner, any other tap opens the ad
			if (x < noButton.getWidth() && y > Utils.getDesignHeight() -  noButton.getHeight())
			{
				close();
			}
			else
			{
				// The URL is opened before closing, so the ad activity is finishing as the link is
				// handled.
				Utils.openUrl(clickUrl);
				
				close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			close();
		}
	}
	public void close()
	{
		// A second tap before the activity has finished closes nothing more.
		if (((Activity)context).isFinishing())
			return;
		// Bitmaps are released before the listener is told, so nothing keeps a reference to them
		// after close.
		releaseBitmaps();
		if (AdManager.adListener != null)
			AdManager.adClosed();
		
		((Activity)context).finish();
		
	}
	public void onPointerUp(int x, int y, int p)
	{

	}
	
	
	public void onPointerMove(int x, int y, int p)
	{
	}
	
	
	private void releaseBitmaps() 
	{
		// Also clears the static cached image, so the next ad activity does not pick up this one's
		// bitmap.
		ServerSideHouseAd.cachedBitmap  = null;
		mainImage =null;
		noButton =null;
		yesButton=null;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent m) 
	{
		// Returning true below consumes the whole gesture, so later move and up events keep
		// arriving at this listener.
		switch(m.getActionMasked()) 
		{
	        case MotionEvent.ACTION_DOWN:
				{
	            	for (int i=0; i<m.getPointerCount(); i++)
	        		{
	            		int x = (int)m.getX(i);
	    				int y = (int)m.getY(i);
	    				m.getPointerId(i);
	    				// Dividing by the same factor used in onDraw maps screen pixels back to
	    				// design units. Example: a scale of 2 turns x = 1000 into 500.
	    				handleTap((int)((float)x / ((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth())), (int)((float)y / ((float)Utils.getScreenHeight() / (float)Utils.getDesignHeight())), 0);
					}
	            	break;
				}
	        case MotionEvent.ACTION_MOVE:
	        	{
					for (int i=0; i<m.getPointerCount(); i++)
	        		{
						int x = (int)m.getX(i);
	    				int y = (int)m.getY(i);
	    				int id = m.getPointerId(i);
	    				onPointerMove((int)((float)x / ((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth())), (int)((float)y / ((float)Utils.getScreenHeight() / (float)Utils.getDesignHeight())), id);
	        		}
	        		break;
	        	}
	        case MotionEvent.ACTION_UP:
	        	{
	        		for (int i=0; i<m.getPointerCount(); i++)
	        		{
	        			int x = (int)m.getX(i);
	    				int y = (int)m.getY(i);
	    				m.getPointerId(i);
	    				onPointerUp((int)((float)x / ((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth())), (int)((float)y / ((float)Utils.getScreenHeight() / (float)Utils.getDesignHeight())), 0);
	        		}
	        		break;
	        	}
	        case MotionEvent.ACTION_POINTER_DOWN: 
				{
					// For a secondary finger, only the pointer that went down is handled, taken
					// from the index bits of the action.
					final int pointerIndex = (m.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	
					int x = (int)m.getX(pointerIndex);
					int y = (int)m.getY(pointerIndex);
					
					handleTap((int)((float)x / ((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth())), (int)((float)y / ((float)Utils.getScreenHeight() / (float)Utils.getDesignHeight())), pointerIndex);
					break;
				}
	        case MotionEvent.ACTION_POINTER_UP:
	        	{
	        		final int pointerIndex = (m.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        		int x = (int)m.getX(pointerIndex);
					int y = (int)m.getY(pointerIndex);
					onPointerUp((int)((float)x / ((float)Utils.getScreenWidth() / (float)Utils.getDesignWidth())), (int)((float)y / ((float)Utils.getScreenHeight() / (float)Utils.getDesignHeight())), pointerIndex);
	        		break;
	        	}	
		}
		return true;
	}
	
	private Bitmap loadBitmap(String filename)
	{
		// Pass "yes" or "/yes.png" and both resolve to the asset "yes.png".
		Logger.log("Loding..." + filename);
		Bitmap b = null;
		if (filename.endsWith(".png") == false)
		{
			filename += ".png";
		}
		if (filename.startsWith("/"))
		{
			filename = filename.substring(1, filename.length());
		}
		try
		{
			InputStream stream = context.getAssets().open(filename);
			b = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null on any load failure; onDraw then skips that image.
		return b;
	}
}
