/*
 * Full-screen activity that plays a web page, typically video, from the intent extras "url" and
 * "timer". It closes itself when the timer runs out or when the skip button is tapped. The
 * countdown is tied to the visible lifetime: onResume reloads the page and posts the close, and
 * onPause pauses the page and cancels the close.
 */
package com.taltavik.riextensions.ui.Video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.taltavik.riextensions.AppResources;

public class CinematicWebView extends Activity {
    Button skipButton;
    Typeface typeface;
    Runnable finishRunnable;
    int timerDuration;
    Handler handler;
    String url;
    private WebView webView;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.cinematic_webview);
        try {
            url = getIntent().getExtras().getString("url");
            timerDuration = getIntent().getExtras().getInt("timer");
        } catch (Exception e1) {
            e1.printStackTrace();
            finish();
        }

        webView = (WebView) findViewById(AppResources.id.cinematicView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new VideoChromeClient());
        // Lets the page start media without a tap, which autoplaying video needs.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();

            }
        };

        skipButton = (Button) findViewById(AppResources.id.skip_btn);
        // Uses the same font asset as MessageDialog, so the skip button matches the dialogs.
        typeface = Typeface.createFromAsset(getAssets(), "donotdelete/dialog_font.ttf");
        skipButton.setTypeface(typeface);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each resume reloads from the start and restarts the full timer. With a timer of 5000, a
        // pause at 4 s followed by a resume gives another 5 s.
        webView.loadUrl(url);
        handler.postDelayed(finishRunnable, timerDuration);
    }

    private class VideoChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 10x10 bitmap in place of the WebView's default video poster image.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }
}
