/*
 * Turns dialog-type push notifications into in-app message dialogs. onDialogReceived stores a
 * STICKY notification in private preferences under "dialog", then, for every type, starts a thread
 * calling processNotifications("dialog"). That method resolves the key through
 * PushMessageManager.resolveNotification, parses the result and starts a delayed thread. The
 * thread calls showDialog(JSONObject), which builds DialogButton objects and opens a MessageDialog
 * on the UI thread. The static dialogThread is shared: a newer scheduled dialog interrupts an
 * older one still waiting. isLaunchLimitReached counts down the stored launch budget.
 */
package com.taltavik.riextensions.ui.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.ui.dialog.widget.MessageDialog;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {
    /**
     * Only one pending dialog exists at a time. processNotifications interrupts this thread if it
     * is still alive before replacing it.
     */
    public static Thread dialogThread;

    public static void showDialog(final JSONObject notification) {
        log("startURLOnUIThread(" + notification + ")");
        // If "title" is missing, the exception also skips reading "body", so both keep these
        // defaults. If only "body" is missing, the real title is kept.
        String title = "Example Studio", message = "";
        try {
            title = notification.getString("title");
            message = notification.getString("body");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        DialogButton[] buttons = null;
        try {
            JSONArray buttonArray = notification.getJSONArray("buttons");
            buttons = new DialogButton[buttonArray.length()];
            for (int i = 0; i < buttonArray.length(); i++) {
                try {
                    buttons[i] = new DialogButton(buttonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            // A missing or non-array "buttons" entry falls back to one OK button whose action
            // dismisses the dialog on the UI thread.
            e1.printStackTrace();
            try {
                buttons = new DialogButton[]{
                        new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))
                };
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String[] btnTexts = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            btnTexts[i] = buttons[i].text;
        }
        final DialogButton[] buttonList = buttons;
        // MessageDialog gives button i the id i, so the callback's id indexes straight into
        // buttonList and runs that button's actions. Type -1 and null runnables are passed because
        // the callback does all the work.
        showDialog(-1, title, message, btnTexts, null, new ButtonCallback() {
            @Override
            public void onButtonClicked(int type, int id, Runnable[] runnable) {
                buttonList[id].performActions();
            }
        }, false);
    }

    public static void log(String message) {
        Logger.log("DialogBoxManager >>> " + message);
    }

    public static void onDialogReceived(JSONObject notification) {

        log("receivedNewDialog(" + notification + ")");
        try {
            String type = notification.getString("notification_type");
            if (type.equals("STICKY")) {
                ContextWrapper contextWrapper = (ContextWrapper) ExtensionManager.activity;
                log("isAppInForeground : " + ExtensionManager.isInForeground);
                if (!ExtensionManager.isInForeground)
                    contextWrapper = PushMessagingService.getInstance();

                SharedPreferences preference = null;
                int counter = 0;
                // Makes up to six attempts: the counter reaches 6 after the sixth pass and the
                // loop stops. Each failure waits 2 s and retries with ExtensionManager.activity.
                do {
                    try {
                        preference = contextWrapper.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Utils.sleep(2000);
                        contextWrapper = (ContextWrapper) ExtensionManager.activity;
                    }
                    counter++;
                } while (preference == null && counter <= 5);

                // A stored dialog with a different signature has its actions handled and is then
                // replaced by the new one. With the same signature the stored copy is kept, so
                // values saved into it, such as a decremented launch count, survive a resend. If
                // no preferences were obtained, the exception lands in the catch below.
                try {
                    JSONObject previousDialog = null;
                    if (preference.contains("dialog")) {
                        previousDialog = new JSONObject(preference.getString("dialog", null));
                        if (!previousDialog.getString("signature").equals(notification.getString("signature"))) {
                            PushMessageManager.handleNotificationActions(previousDialog);
                            previousDialog = null;
                        }
                    }
                    if (previousDialog == null) {
                        // commit writes synchronously, so the stored dialog is in place before the
                        // replay thread below starts.
                        preference.edit().putString("dialog", notification.toString()).commit();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (type.equals("NON-STICKY")) {
            }
            // Runs for STICKY, NON-STICKY and any other type alike; failures inside the replay are
            // only logged.
            Thread replayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        processNotifications("dialog");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            replayThread.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void show(int type, String title, String message, String[] buttonLabels, Runnable[] runnables, ButtonCallback callback, boolean isDelay) {
        showDialog(type, title, message, buttonLabels, runnables, callback, isDelay);
    }

    /**
     * Both overloads build and show the MessageDialog inside a runnable posted to the UI thread,
     * since Android views must be created there.
     */
    public static void showDialog(final int type, final String title, final String message, final String[] buttonLabels, final Runnable[] runnables, final ButtonCallback callback, boolean isDelay) {
        Utils.runOnUIThread(new Runnable() {
            public void run() {
                new MessageDialog(type, title, message, buttonLabels, runnables, callback).show();
            }
        });
    }

    public static void showDialog(final int type, final String title, final String message, final String[] buttonLabels, final Runnable[] runnables, final ButtonCallback callback) {
        Utils.runOnUIThread(new Runnable() {
            public void run() {
                new MessageDialog(type, title, message, buttonLabels, runnables, callback).show();
            }
        });
    }

    /**
     * Returns the stored "dialog" JSON text, passing null as the default when none is saved.
     */
    public static String getDialogJson() {
        return Utils.getPreferenceString("dialog", null);
    }

    public static void processNotifications(String notificationToParse) {
        log("processNotifications(" + notificationToParse + ")");
        JSONObject notification = null;
        try {
            notificationToParse = PushMessageManager.resolveNotification(notificationToParse);
            log("String to be Processed : " + notificationToParse);
            notification = new JSONObject(notificationToParse);
            log("notificationToPrecess : " + notification);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // An unresolvable or unparsable notification leaves any pending dialog untouched.
        if (notification == null)
            return;
        try {
            if (dialogThread != null && dialogThread.isAlive()) {
                dialogThread.interrupt();
            }
            final JSONObject finalNotification = notification;
            dialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // "delay" is in milliseconds; a missing or non-numeric value shows the
                        // dialog at once, and an interrupt cancels it.
                        Thread.sleep(Integer.parseInt(finalNotification.getString("delay")));
                    } catch (InterruptedException cancelled) {
                        return;
                    } catch (Exception ignored) {
                    }
                    try {
                        showDialog(finalNotification);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            dialogThread.start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads "maximum_launch_count" and returns true when it is 0 or less; a missing or non-numeric
     * value also gives true. With updateRemaining it saves the count minus one but answers from
     * the value read first. For example, a stored 1 saves 0 and returns false, and the next call
     * on the saved copy returns true.
     */
    public static boolean isLaunchLimitReached(JSONObject notification, boolean updateRemaining) {
        int remainingLaunches = 0;
        try {
            remainingLaunches = Integer.parseInt(notification.getString("maximum_launch_count"));
            if (updateRemaining) {
                notification.put("maximum_launch_count", remainingLaunches - 1);
                Utils.savePreferenceString("dialog", notification.toString());
            }
            return remainingLaunches <= 0;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }
}
