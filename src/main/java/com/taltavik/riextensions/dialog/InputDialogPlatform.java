/*
 * Shows a modal text-entry dialog on the UI thread and reports what was typed, with the caller's
 * request code, to one static listener. showInputDialog resets the shared inputText and
 * inputFinished fields, then builds the dialog inside runOnUiThread; the Ok handler fills those
 * fields and calls the listener. setListener must run before Ok is pressed, or the result is only
 * logged. The same listener also receives the queueTasks calls forwarded from ButtonCallback.
 */
package com.taltavik.riextensions.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.utilities.Logger;

public class InputDialogPlatform implements ButtonCallback {

    /**
     * These are static, so every dialog uses the same values, and a second dialog shown before the
     * first closes overwrites them.
     */
    static String inputText = "";
    static boolean inputFinished = false;
    private static PlatformUtilitiesListener listener;

    public static void showInputDialog(final int requestCode, final String message) {
        final Context context = (Context) ExtensionManager.activity;

        inputFinished = false;
        // The reset happens before the dialog exists, so inputFinished stays false until this
        // dialog's Ok is pressed.
        inputText = null;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("");
                builder.setMessage(message);

                final EditText text = new EditText(context);
                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                builder.setView(text);

                // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it; Ok
                // is the only way to close it, and pressing Ok always yields a result.
                builder.setCancelable(false);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputText = text.getText().toString();
                        inputFinished = true;

                        if (listener != null) {
                            // Blank input is reported as null: "   " gives null, while " ab " is
                            // passed on untrimmed.
                            if (inputText != null && inputText.trim().equals("")) {
                                listener.onInputResult(requestCode, null);
                            } else {
                                listener.onInputResult(requestCode, inputText);
                            }
                        } else {
                            Logger.log("platformUtilitiesListener in null");
                        }
                    }
                });

                builder.show();

            }
        });
    }

    public static void setListener(PlatformUtilitiesListener listener) {
        InputDialogPlatform.listener = listener;
        Logger.log("Setting Platform util listener");
    }

    @Override
    public void queueTasks(int id, int selectedIndex, Runnable[] tasks) {
        // With no listener set, the tasks are dropped without notice.
        if (listener != null)
            listener.queueTasks(id, selectedIndex, tasks);
    }

    public interface PlatformUtilitiesListener {
        void onInputResult(int requestCode, String text);

        void queueTasks(int id, int selectedIndex, Runnable[] tasks);
    }

}
