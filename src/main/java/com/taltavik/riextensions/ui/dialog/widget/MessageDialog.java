/*
 * Custom modal message dialog built on ExtensionManager.activity. The constructor applies the
 * layout, font, title and message, and uses full-width sizing on smaller screens. createButtons
 * then adds one styled button per label. A click plays a sound, animates the button, passes its
 * index to the ButtonCallback or else runs the runnable at that index, and dismisses the dialog
 * 100 ms later.
 */
package com.taltavik.riextensions.ui.dialog.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.ui.dialog.DialogBox;
import com.taltavik.riextensions.utilities.Logger;

public class MessageDialog extends Dialog implements View.OnClickListener, DialogBox {
    Typeface typeface;
    TextView titleView;
    TextView messageView;
    Button[] buttons;
    String[] labels;
    int type;
    Runnable[] runnables;
    Animation buttonAnimation;
    ButtonCallback callback;
    Context context;

    public MessageDialog(final int type, String title, String message, final String[] buttonTexts, final Runnable[] runnables, final ButtonCallback callback) {
        super((Context) ExtensionManager.activity);
        this.type = type;
        this.runnables = runnables;
        // Neither the back key nor a touch outside closes it, so it only goes away through a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        context = (Context) ExtensionManager.activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.layout.layout_dialog_box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());

        // Only devices whose isDeviceLarge resource is false get the full-width, content-height
        // window; large screens keep the layout's own size.
        if (!context.getResources().getBoolean(AppResources.bool.isDeviceLarge)) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
        titleView = (TextView) findViewById(AppResources.id.title);
        messageView = (TextView) findViewById(AppResources.id.message);
        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);

        titleView.setText(title);
        messageView.setText(message);

        buttonAnimation = AnimationUtils.loadAnimation(context, AppResources.anim.anim_button);
        buttons = new Button[buttonTexts.length];
        labels = buttonTexts;
        this.callback = callback;
        createButtons();

    }

    private void createButtons() {
        LinearLayout buttonPanel = (LinearLayout) findViewById(AppResources.id.buttonPanel);
        LinearLayout.LayoutParams buttonLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all buttons; equal 0.5 weights split the row's
        // spare width evenly between them.
        buttonLParams.setMargins(10, 10, 10, 10);
        buttonLParams.weight = 0.5f;

        // Buttons.
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (Button) Button.inflate(context, AppResources.layout.layout_button, null);
            // The button's id is its index, which onClick uses to find the position passed to the
            // callback.
            buttons[i].setId(i);
            buttons[i].setTypeface(typeface);
            buttons[i].setText(labels[i]);
            buttons[i].setLayoutParams(buttonLParams);
            buttons[i].setOnClickListener(this);
            buttonPanel.addView(buttons[i]);
        }
    }

    @Override
    public void show() {
        // Skips showing when the activity is finishing, where attaching a window would fail.
        if (!((Activity) this.context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            // A sound failure, including a null player, is only logged, so the click still goes
            // through.
            MediaPlayer.create((Activity) ExtensionManager.activity, AppResources.raw.button_click).start();
        } catch (Exception e) {
            Logger.log("Error while playing DialogBox button click sound");
            e.printStackTrace();
        }
        for (int i = 0; i < buttons.length; i++) {
            if (id == buttons[i].getId()) {
                v.startAnimation(buttonAnimation);
                // The callback takes precedence over runnables. Without a callback, index i runs
                // only when runnables has at least i+1 entries; for example, 2 entries cover
                // buttons 0 and 1.
                if (callback != null)
                    callback.onButtonClicked(type, i, runnables);
                else if (runnables != null && runnables.length - 1 >= i)
                    runnables[i].run();
                // The 100 ms wait lets the press animation start before the dialog closes; dismiss
                // is called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {

                        }
                        dismiss();
                    }
                }).start();
                // Stops at the first button whose id matches.
                break;
            }
        }
    }
}
