/*
 * Wraps an indeterminate spinner ProgressDialog behind DialogBase. Creation, message changes and
 * visibility changes are each posted to the UI thread, with ExtensionManager.activity as the
 * dialog's context.
 */
package com.taltavik.riextensions.ui.dialog.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.DialogBase;
import com.taltavik.riextensions.utilities.Utils;

public class LoadingDialog extends DialogBase {

    private ProgressDialog progressDialog;

    public LoadingDialog(final int type) {
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    // Only type 0 creates a dialog; for other types progressDialog stays null.
                    case 0:
                        progressDialog = new ProgressDialog((Context) ExtensionManager.activity);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        break;
                }
            }
        });
        // This is set on the calling thread, so it may be assigned before the posted creation has
        // run.
        this.type = type;
    }

    @Override
    public void setMessage(final String message) {
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
            }
        });
    }

    @Override
    public void setVisible(final boolean status) {
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else {
                    // hide keeps the dialog object so a later setVisible(true) can show it again.
                    // The isShowing check above prevents a second show.
                    progressDialog.hide();
                }
            }
        });
    }
}
