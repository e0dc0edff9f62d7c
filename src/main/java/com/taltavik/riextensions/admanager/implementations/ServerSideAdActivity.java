/*
 * Hosts one AdOverlayView in a title-less, full-screen window with immersive mode requested. Text,
 * click URL and beacons come from the launching intent. The main image is read from
 * ServerSideHouseAd.cachedBitmap, which must be set before the activity starts.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.riextensions.utilities.Logger;

import java.lang.reflect.Method;

public class ServerSideAdActivity extends Activity
{
	AdOverlayView adView = null;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setImmersiveMode();

		context = this;
		
		String text = (String)getIntent().getSerializableExtra("text");
		String clickUrl = (String)getIntent().getSerializableExtra("clickUrl");
		String[] beacons = (String[])getIntent().getSerializableExtra("beacons");
		Bitmap mainImage = ServerSideHouseAd.cachedBitmap;
		
		adView =  new AdOverlayView(this, text, clickUrl, beacons, mainImage);
		setContentView(adView );
		
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Back also routes through the view's close, so the listener is notified and the bitmaps
		// released.
		if (adView != null)
			adView.close();
	}

    public void setImmersiveMode()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View decorView = getWindow().getDecorView();

            try
            {
                // Looked up by reflection, so any failure only logs and the ad still shows.
                Method method = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
                method.invoke(decorView, 5894);
            }
            catch (Exception ex)
            {
                Logger.log("Can\'t set immersive mode");
            }
        }

    }

}
