/*
 * Dialog that reports a file download's progress and offers a single action button. updateProgress
 * switches the texts between three states keyed by the progress value: -1 for failure, 100 for
 * complete, and anything else for in progress. Pressing the button hands its current label and
 * fileId to the DownloadCallback, then dismisses the dialog.
 */
package com.taltavik.riextensions.ui.dialog.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadDialog extends Dialog implements View.OnClickListener, ProgressWidget {
    private TextView titleView;
    private TextView messageView;
    private TextView fileNameView;
    private TextView percentView;
    private ProgressBar progressBar;
    private Button actionButton;
    private Context context;
    private String fileId;
    DownloadCallback callback;

    protected DownloadDialog() {
        super(null);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (actionButton.getId() == id) {
            // The label tells the callback which state was active: "Try Again" after failure, "OK"
            // after completion, "Hide" while downloading.
            callback.onResult(actionButton.getText().toString(), fileId);
            dismiss();
        }
    }

    @Override
    public void show() {
        // Skips showing when the owning activity is finishing, since a dialog cannot attach to a
        // window that is going away.
        if (!((Activity) this.context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setProgress(int progress, String message) {
        updateProgress(progress, message);
    }

    public void updateProgress(int progress, String message) {
        try {

            // -1 hides the bar, percent and file name and turns the button into a retry.
            if (progress == -1) {
                actionButton.setText("Try Again");
                titleView.setText("Download Failed!!!");
                messageView.setText("Please check your Internet Connection Or Try Again later");
                progressBar.setVisibility(View.GONE);
                percentView.setVisibility(View.GONE);
                fileNameView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                percentView.setVisibility(View.VISIBLE);
                // For 42 the bar is set to 42 and the text reads "42%".
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
                fileNameView.setText(message);
                if (progress == 100) {
                    titleView.setText("Download Complete!!!");
                    actionButton.setText("OK");
                    messageView.setText("Press OK to Continue");
                } else {

                    messageView.setText("Please Wait...");
                    actionButton.setText("Hide");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public interface DownloadCallback {
        public void onResult(String action, String fileId);
    }
}
