/*
 * Keeps game data in sync with cloud saved games through a CloudStorage backed by GoogleGameSync,
 * and handles switching between profiles (snapshots). init registers the extension listener and
 * starts a background sync that initializes storage, loads data and reports through
 * CloudSyncListener. onStop queues a save on another thread, and after saving that thread starts a
 * fresh sync. Profile changes run as a chain of steps: the saved-games UI result, button callbacks
 * for dialogs 1, 2 and 999, and text input 1001 pick pendingSnapshot. switchSnapshot then saves
 * the old profile, clears local data, copies the new profile into game preferences and recreates
 * the activity.
 */
package com.taltavik.riextensions.cloudsync;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.savedgames.CloudStorage;
import com.taltavik.riextensions.savedgames.GoogleGameSync;
import com.taltavik.riextensions.dialog.InputDialogPlatform;
import com.taltavik.riextensions.popup.DialogHolder;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.ui.dialog.DialogBase;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.widget.LoadingDialog;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.Map;

public class CloudSyncManager implements ExtensionListener, InputDialogPlatform.PlatformUtilitiesListener, ButtonCallback {

    /**
     * True only while switchSnapshot is running.
     */
    public static boolean syncing = false;
    /**
     * False from the point switchSnapshot clears local data until the new profile is written.
     */
    public static boolean ready;
    static CloudStorage cloudStorage;
    private static CloudSyncListener listener;
    private static CloudSyncManager instance;
    /**
     * Held so that a second syncGame call while a sync is running does not start another thread.
     */
    private static Thread syncThread;
    /**
     * Held so that queueSync can wait for the previous save to finish before starting the next
     * one.
     */
    private static Thread queueThread;
    private static boolean restartPending;
    private static DialogBase progressDialog;
    /**
     * Instance field, so it is only seen by the instance that receives the dialog and input
     * callbacks.
     */
    private String pendingSnapshot;

    public static void log(String message) {
        Logger.log("CloudSyncManager >> " + message);
    }

    /**
     * Public, and each construction replaces the shared instance that getInstance returns.
     */
    public CloudSyncManager() {
        instance = this;
    }

    public static CloudSyncManager getInstance() {
        if (instance == null)
            instance = new CloudSyncManager();
        return instance;

    }

    public static void init() {
        log("_init");
        // Storage must be assigned before syncGame, since the sync thread reads cloudStorage as
        // soon as it runs.
        ExtensionManager.listeners.add(getInstance());
        cloudStorage = new GoogleGameSync();
        syncGame();
        syncing = false;
        ready = true;
        restartPending = false;
        InputDialogPlatform.setListener(getInstance());
    }

    public static void setListener(CloudSyncListener mListener) {
        log("CloudSyncListener set to " + mListener);
        listener = mListener;
    }

    public static void syncGame() {
        log("syncGame()");
        // A call made while a sync thread is alive is dropped, not queued.
        if (syncThread == null || !syncThread.isAlive()) {
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loading is attempted only if initialization succeeds, and both results reach
                    // the listener on this background thread.
                    boolean initialized = cloudStorage.initialize();
                    if (listener != null) {
                        log("Calling listener : " + listener);
                        listener.onCloudSyncInitialized(initialized);
                    } else {
                        log("failed to call listener.onCloudSyncInitialized()");
                    }
                    if (initialized) {

                        boolean loaded = cloudStorage.load();
                        // An exception thrown by the listener is caught and printed, so it ends
                        // only this sync thread and not the process.
                        try {
                            if (listener != null) {
                                listener.onCloudDataLoaded(loaded);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            syncThread.start();
        }
    }

    public static Map<String, String> getCloudData() {
        return cloudStorage.getData();
    }

    public static void queueSync() {
        // Blocks the caller, polling once a second, until the previous save thread ends; this is
        // why onStop calls it on a new thread.
        while (queueThread != null && queueThread.isAlive()) {
            log("Cloud Sync already in progress waiting in queue");
            Utils.sleep(1000);
        }
        // When init has not run, or a switch has set storage to null, no save is started.
        if (cloudStorage != null && (queueThread == null || !queueThread.isAlive())) {
            queueThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean saved = cloudStorage.save();
                    if (listener != null) {
                        listener.onCloudDataSaved(saved);
                    }
                    // Reloads after saving; if a sync thread is still alive, this call does
                    // nothing.
                    syncGame();
                }
            });
            queueThread.start();
        }
    }

    /**
     * Returns 0 when lhs is strictly newer and 1 otherwise, and never a negative value: times 5
     * and 3 give 0, while 3 and 5, or 4 and 4, give 1.
     */
    public static int compareByTime(SnapshotData lhs, SnapshotData rhs) {
        return ((lhs.getTime() > rhs.getTime()) ? 0 : 1);
    }

    @Override
    public void onStart2() {
        log("onStart()");
    }

    @Override
    public void onPause2(Object p) {

    }

    @Override
    public void onResume2(Object p) {
        log("onResume()");
    }

    @Override
    public void onBackKey2(Object p) {

    }

    @Override
    public void onStop2() {
        log("onStop()");
        // Runs on a separate thread so the lifecycle callback returns at once, even while
        // queueSync is waiting on an earlier save.
        new Thread(new Runnable() {
            @Override
            public void run() {
                queueSync();
            }
        }).start();
    }

    @Override
    public void onExit2(Object e) {
        log("onExit()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        // Only results from request code 111, the saved-games UI, are handled.
        if (requestCode == 111) {
            log("Save Games Ui on Activity Result");
            Intent dataIntent = (Intent) data;
            if (dataIntent != null) {
                // Reset to an empty string so the comparison below never runs on a value left over
                // from an earlier result.
                pendingSnapshot = "";
                if (dataIntent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    log("Snapshot has data");
                    SnapshotMetadata snapshotMetadata = dataIntent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    pendingSnapshot = snapshotMetadata.getUniqueName();
                } else if (dataIntent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    // create a new one
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The snapshot names are refreshed in the background while the user
                            // types, because onInputResult checks the new name against
                            // GoogleGameSync.uiSnapshotNames.
                            GoogleGameSync.loadUiSnapshotList();
                        }
                    }).start();
                    log("Creating a new Snapshot");
                    // Suppresses the switch dialog below until onInputResult clears the flag once
                    // a name has been entered.
                    restartPending = true;
                    InputDialogPlatform.showInputDialog(1001, "Enter a Profile Name.");
                }

                // When no preferred snapshot is saved, the preference is null and equals returns
                // false, so the switch dialog is offered.
                if (pendingSnapshot.equals(Utils.getPreference("preferredSnapshot", null))) {
                    log("no need to restart game current snapshot is preffered snapshot " + pendingSnapshot);
                } else if (!restartPending) {
                    log("Will Restart Game since current snapshot is different than preffered snapshot " + pendingSnapshot);
                    log("Current preffered snapshot = " + Utils.getPreference("preferredSnapshot", null));
                    DialogManager.showDialog(1, "Cloud Sync", "Do you want to switch profile?",
                            new String[]{"Yes", "No"}, null, this);
                }
            } else {
                // A null intent means the user left the UI without choosing; if no profile has
                // been picked yet, gameKVStorage becomes the default.
                if (!restartPending) {
                    log("Player refused to select any option and came back");
                    if (Utils.getPreference("preferredSnapshot", null) == null) {
                        log("Creating Default snapshot gameKVStorage");
                        Utils.savePreference("preferredSnapshot", "gameKVStorage");
                        pendingSnapshot = "gameKVStorage";
                    }
                }
            }
        }
    }

    @Override
    public void queueTasks(int id, int selectedIndex, Runnable[] tasks) {
        // Dialog 1 asks whether to switch, and Yes (index 0) opens dialog 2. Dialog 2's only
        // button starts the switch on a new thread, because switchSnapshot blocks on save and
        // load. Dialog 999 reports a bad name and reopens the input prompt.
        if (id == 1) {
            if (selectedIndex == 0) {
                DialogManager.showDialog(2, "Cloud Sync", "Game will restart to restore profile.",
                        new String[]{"Restart"}, null, this, false);
            }
        } else if (id == 2) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    switchSnapshot(pendingSnapshot);
                }
            }).start();
        } else if (id == 999) {
            InputDialogPlatform.showInputDialog(1001, "Enter a Profile Name.");
        }
    }

    @Override
    public void onInputResult(int requestCode, String result) {
        log("User input recieved for = " + requestCode);
        if (requestCode == 1001) {
            // input dialog
            restartPending = false;
            log("alert input string = " + result);
            if (result != null) {
                // Names containing a space or any of | * + _ @ are rejected and the user is asked
                // again through dialog 999.
                if (result.contains(" ") || result.contains("|") || result.contains("*") || result.contains("+") || result.contains("_") || result.contains("@")) {
                    DialogManager.showDialog(999, "Cloud Sync", "Profile Names Must not contain special characters and spaces, Please choose a different Profile name.", new String[]{"Ok"}, null, this, false);
                } else {
                    pendingSnapshot = result;
                    // Only a name that does not match an existing snapshot leads to the switch
                    // dialog; an existing name gets an error dialog.
                    if (!GoogleGameSync.uiSnapshotNames.contains(result)) {
                        // game will restart
                        DialogManager.showDialog(1, "Cloud Sync", "Game will restart to switch Profile, You can change your profile anytime from the main menu",
                                new String[]{"Yes", "No"}, null, this);
                    } else {
                        DialogManager.showDialog(999, "Cloud Sync", "Profile with name " + result + " Already exists, Please choose a different Profile name.",
                                new String[]{"Ok"}, null, this, false);
                    }
                }
            }
        }
    }

    public static void switchSnapshot(final String snapshotName) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created on the UI thread, while the save and load below continue
                // on the calling thread.
                progressDialog = new LoadingDialog(0);
                progressDialog.setMessage("Syncing Game");
                progressDialog.setVisible(true);
            }
        });
        syncing = true;
        // The old profile is saved before local data is cleared; when there is one and its save
        // fails, the switch stops here, as unsynced progress would be lost.
        if (!CloudSyncManager.cloudStorage.save() && Utils.getPreference("preferredSnapshot", null) != null) {
            syncing = false;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisible(false);
                }
            });
            return;
        }
        // Cleared just before local data is wiped, so other code can tell the game data is not yet
        // usable.
        ready = false;

        Utils.clearLocalData();

        // change the preffered snapshot and restart the game
        Utils.savePreference("preferredSnapshot", snapshotName);
        boolean loaded = cloudStorage.load();
        // The loaded profile becomes the game's data (getCloudData answers while syncing).
        Map<String, String> cloudData = getCloudData();
        // Local data stays empty when loading fails or returns no map; the listener is still told
        // the result below.
        if (loaded && cloudData != null) {
            android.content.SharedPreferences.Editor local = Utils.gamePrefs().edit();
            // Each cloud entry is stored as a string, and commit writes synchronously, so the data
            // is on disk before the activity is recreated.
            for (Map.Entry<String, String> e : cloudData.entrySet()) local.putString(e.getKey(), e.getValue());
            local.commit();
        }
        ready = true;
        if (listener != null) {
            listener.onCloudDataLoaded(loaded);
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Switching Snapshot : " + snapshotName);
                progressDialog.setVisible(false);
                // Storage is cleared on the UI thread just before recreation, so calls that need
                // storage wait until init runs again.
                cloudStorage = null;
                // An open popup dialog is dismissed first so that recreating the activity does not
                // leave it attached to the old window.
                if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing()) {
                    DialogHolder.dialog.dismiss();
                }
                // restart game now
                ((Activity) ExtensionManager.activity).recreate();
            }
        });
    }
}
