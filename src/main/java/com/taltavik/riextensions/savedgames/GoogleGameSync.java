/*
 * Stores game data in Google Play Games saved-game snapshots, with the snapshot name kept in the
 * "preferredSnapshot" preference that every method reads. initialize() waits for the shared client
 * and takes the name from the launch intent or from storage. When no name exists, it lists the
 * cloud snapshots and picks one, or asks the user through a dialog or the picker screen.
 * fetchData() opens the chosen snapshot, resolving conflicts by keeping the newer copy, and parses
 * it into gameData. commitData() writes fresh data into that open snapshot and commits it, so it
 * needs a successful fetchData() first.
 */
package com.taltavik.riextensions.savedgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync.CloudSyncManager;
import com.taltavik.riextensions.cloudsync.SnapshotData;
import com.taltavik.riextensions.playservices.GoogleApiManager;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class GoogleGameSync implements CloudStorage, ButtonCallback{

	private static GoogleApiClient apiClient;
	private boolean dataLoaded;
	public static ArrayList<String> uiSnapshotNames;
	private static boolean uiListLoaded;

	private static String selectedSnapshot = "gameKVStorage";

	private SnapshotData gameData;
	public static ArrayList<String> snapshotNames;
	private Snapshot snapshot;
	private static boolean listLoaded;

	public static void log(String message) {
		Logger.log("GoogleGameSync >> " + message);
	}

	@Override
	public boolean initialize() {
		log("_init()");

		// Up to 10 tries one second apart, about 10 seconds in all. If the client is still not
		// connected after the last try, execution falls through with apiClient null or
		// disconnected. An exception from getApiClient returns false at once.
		int tries = 10;
		while (tries > 0) {
			tries--;

			try {
				apiClient = GoogleApiManager.getApiClient();
				if (apiClient == null || !apiClient.isConnected()) { // client is not connected
					Utils.sleep(1000);
					continue;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		}
		// An intent extra takes precedence and is persisted, so the re-read below yields the
		// extra, else the previously stored name, else null.
		selectedSnapshot = ((Activity) ExtensionManager.activity).getIntent().getStringExtra("preferredSnapshot");
		

		if(selectedSnapshot != null) {
			log("Intent specified snapshot name is : " + selectedSnapshot);
			Utils.savePreference("preferredSnapshot", selectedSnapshot);
		}

		selectedSnapshot = Utils.getPreference("preferredSnapshot", null);

		boolean result = false;

		try {
			// Starts from an empty JSON object so gameData is non-null before any fetch; a parse
			// failure is only printed.
			gameData = new SnapshotData("{}");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dataLoaded = false;


		// When no name is known, this branch only chooses one and always returns false. The false
		// argument to load() asks for a listing without forcing a reload from the server.
		if (selectedSnapshot == null) {
			log("Snapshot name not found in storage");

			snapshotNames = new ArrayList<String>();


			listLoaded = false;
			Games.Snapshots.load(GoogleApiManager.getApiClient(), false).setResultCallback(new ResultCallback<Snapshots.LoadSnapshotsResult>() {
				@Override
				public void onResult(Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
					log("Fetched snapshot list : ");
					for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots()) {
						snapshotNames.add(m.getUniqueName());
						log(m.getUniqueName());
					}
					listLoaded = true;
				}
			});

			while (!listLoaded) Utils.sleep(1000);

			// The wait above blocks this thread, polling each second until the callback sets
			// listLoaded. Then: no snapshots stores the default name. Exactly one snapshot that is
			// not the default is adopted. The default alone, or with others, shows a Restart
			// dialog on the first launch and otherwise stores the default. Several without the
			// default show an Ok dialog that opens the picker on the first launch, and otherwise
			// store the default.
			if (snapshotNames.size() == 0) {
				log("No snapshots found on cloud");
				Utils.savePreference("preferredSnapshot", "gameKVStorage");
			} else if (snapshotNames.size() == 1 && snapshotNames.get(0).equals("gameKVStorage")) {
				log("Only default snapshot found on cloud");
				// On this first-launch path nothing is saved here; onDialogClosed switches to the
				// default once Restart is pressed.
				if (ExtensionManager.launchCount == 1) {
					log("first launchCount ");
					DialogManager.showDialog(1, Utils.getAppName() + "", "A Previous game profile found, we're now loading your previous game profile.", new String[]{"Restart"}, null, this);

				} else
					Utils.savePreference("preferredSnapshot", "gameKVStorage");
			} else if (snapshotNames.size() == 1 && !snapshotNames.get(0).equals("gameKVStorage")) {
				log("Only one snapshot found which is not default, we will load that snapshot");
				Utils.savePreference("preferredSnapshot", snapshotNames.get(0));

			} else if (snapshotNames.contains("gameKVStorage") && snapshotNames.size() > 1) {
				log("Multiple snapshots found on cloud with default Snapshot");

				if (ExtensionManager.launchCount == 1)
					DialogManager.showDialog(1, Utils.getAppName() + "", "A Previous game profile found, we're now loading your previous game profile.", new String[]{"Restart"}, null, this);
				else
					Utils.savePreference("preferredSnapshot", "gameKVStorage");

			} else if (!snapshotNames.contains("gameKVStorage") && snapshotNames.size() > 0) {
				if (ExtensionManager.launchCount == 1)
					DialogManager.showDialog(0, Utils.getAppName() + "", "Previous game data found. Select Your Save to load", new String[]{"Ok"}, new Runnable[]{new Runnable() {
						@Override
						public void run() {
							showSavedGamesUI();
						}
					}}, null);
				else
					Utils.savePreference("preferredSnapshot", "gameKVStorage");
			}


		} else {
			log("Selected Snapshot : " + selectedSnapshot);
			// With a stored name, success means only that the client connected within the retries
			// above.
			result = apiClient != null && apiClient.isConnected();
		}

		return result;
	}


	/**
	 * Same listing as in initialize, but into uiSnapshotNames, and it blocks the caller with 500
	 * ms polls until the callback finishes.
	 */
	public static void loadUiSnapshotList(){
		uiSnapshotNames = new ArrayList<String>();
		uiListLoaded = false;
		Games.Snapshots.load(GoogleApiManager.getApiClient(), false).setResultCallback(new ResultCallback<Snapshots.LoadSnapshotsResult>() {
			@Override
			public void onResult(Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
				log("Fetched snapshot list For UI: ");
				for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots())
				{
					uiSnapshotNames.add(m.getUniqueName());
					log("UI list = "+m.getUniqueName());
				}

				uiListLoaded = true;
			}
		});

		while (!uiListLoaded) Utils.sleep(500);

	}

	public static void showSavedGamesUI(){
		log("showSavedGamesUI()");

		new Thread(new Runnable() {
			public void run() {
				// Returns silently unless the client is connected and the Play Services status
				// equals 1.
				if (!GoogleApiManager.isConnected() || GoogleApiManager.getPlayServicesStatus() != 1)
					return;

				// When a snapshot is already chosen, a sync is queued before the picker opens.
				if (Utils.getPreference("preferredSnapshot", null) != null)
					CloudSyncManager.queueSync();

				Utils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Picker titled "Saved Game Profiles", with add and delete allowed and at
						// most 2 snapshots listed; it starts with request code 111 on the UI
						// thread.
						Intent intent = Games.Snapshots.getSelectSnapshotIntent(GoogleApiManager.getApiClient(), "Saved Game Profiles", true, true, 2);
						((Activity) ExtensionManager.activity).startActivityForResult(intent, 111);
					}
				});

			}
		}).start();

	}

	@Override
	public boolean fetchData() {
		log("fetchData()");
		boolean result = false;

		// False when no snapshot name is stored or the client is disconnected.
		if (Utils.getPreference("preferredSnapshot", null) == null) {
			log("fetchData() --> Snapshot not selected");
			return false;
		}

		if (!GoogleApiManager.isConnected()) {
			log("Google Api client not connected");
			return result;
		}

		try {
			// openSnapshot uses await(), so this call blocks the calling thread until Play Games
			// responds.
			snapshot = openSnapshot();
		} catch (IllegalStateException i) {
			((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText((Context) ExtensionManager.activity, "'Saved Games' feature not enabled from developer console!", Toast.LENGTH_LONG).show();
				}
			});
			i.printStackTrace();
			snapshot = null;
		} catch (Exception e) {
			e.printStackTrace();
			snapshot = null;
		}

		if (snapshot == null) {
			log("Some error occured while retriving Snapshot");
		} else {
			try {
				// The bytes are decoded with the platform default charset.
				String data = new String(snapshot.getSnapshotContents().readFully());
				log("Recieved Data : " + data);

				gameData = new SnapshotData(data);

				dataLoaded = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// True once a snapshot opened, even if parsing failed; dataLoaded is set only when
			// parsing succeeded.
			result = true;
		}

		return result;
	}


	private Snapshot openSnapshot() {
		log("Getting snapshot " + Utils.getPreference("preferredSnapshot", null));

		// The true argument creates the snapshot if no snapshot with that name exists.
		Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
				apiClient, Utils.getPreference("preferredSnapshot", null), true).await();

		Logger.log("Snapshot result " + result.getStatus());

		return resolveSnapshot(result);
	}

	/**
	 * STATUS_OK returns the snapshot; any other non-conflict status returns null. On a conflict,
	 * both copies are parsed and compareByTime picks one: 0 keeps the base copy, anything else
	 * keeps the conflicting one. resolveConflict yields a new result that can itself conflict, so
	 * this recurses until OK or an error. An exception returns null.
	 */
	private Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result) {

		Snapshot returnValue = null;

		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
			returnValue = result.getSnapshot();
		} else if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			log("Conflict occured !!!");

			Snapshot snapshot = result.getSnapshot();
			Snapshot conflictSnapShot = result.getConflictingSnapshot();

			try {
				String data = new String(snapshot.getSnapshotContents().readFully());
				SnapshotData baseData = new SnapshotData(data);
				log("Base version data : " + data);

				String conflictString = new String(conflictSnapShot.getSnapshotContents().readFully());
				SnapshotData conflictData = new SnapshotData(conflictString);
				log("Conflicting version data : " + conflictString);

				int newerIndex = CloudSyncManager.compareByTime(baseData, conflictData);

				if (newerIndex == 0) {
					log("Accepted data : " + data);

				} else {
					log("Accepted data : " + conflictString);

					snapshot = conflictSnapShot;

				}

				result = Games.Snapshots.resolveConflict(
						apiClient, result.getConflictId(), snapshot).await();

				returnValue = resolveSnapshot(result);


			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			log("Error encountered while retriving snapshot object." + result.getStatus().getStatusCode());
		}


		return returnValue;
	}


	@Override
	public Map<String, String> getData() {

		Map<String, String> returnValue = null;
		try {
			// Data is exposed only on the first launch or while CloudSyncManager is syncing;
			// otherwise null is returned.
			if (ExtensionManager.launchCount == 1 || CloudSyncManager.syncing)
				returnValue = gameData.toMap();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	@Override
	public boolean commitData() {

		boolean result = false;

		try {
			if (Utils.getPreference("preferredSnapshot", null) == null) {
				log("commitData() --> Snapshot not selected");
				return false;
			}

			log("commitData()");

			if (gameData != null && snapshot != null) {

				if (!GoogleApiManager.isConnected()) {
					log("Google Api client not connected");
					return result;
				}

				// Each fetchData() reopens the snapshot and replaces the field. The loop ends when
				// contents appear or when a failed fetch sets the snapshot to null.
				while (snapshot != null && snapshot.getSnapshotContents() == null) {
					log("Retrieving snapshot");
					fetchData();
				}


				SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder().setDescription("Last played at " + new Date());

				String iconId = (String) ExtensionManager.idsDictionary.get("ic_launcher_id");
				// A non-numeric icon id throws NumberFormatException, which the outer catch turns
				// into a false result.
				if (iconId != null)
					builder.setCoverImage(BitmapFactory.decodeResource(((Activity) ExtensionManager.activity).getResources(), Integer.parseInt(iconId)));


				String snapshotName = Utils.getPreference("preferredSnapshot", null);
				// This replaces the timestamp description set above, so the commit shows "Default"
				// for "gameKVStorage" and otherwise the snapshot name.
				builder.setDescription(snapshotName.equals("gameKVStorage") ? "Default" : snapshotName);


				// The committed data comes from Utils.getSnapshotData(), not from the fetched
				// gameData, and is prepared before serialising.
				gameData = new Utils().getSnapshotData();

				gameData.prepareForCommit();

				String data = gameData.toString();

				log("Sending data : " + data);

				snapshot.getSnapshotContents().writeBytes(data.getBytes());

				// Blocks until the commit finishes; commitAndClose also closes the snapshot held
				// in the field.
				Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(
						apiClient, snapshot, builder.build()).await();

				if (commitResult.getStatus().isSuccess()) {
					log("Commit is successful");
				}

				result = commitResult.getStatus().isSuccess();

			} else {
				DataMap log = new DataMap();
				if (gameData == null)
					log.put("fail reason", "blob is null");

				if (snapshot == null)
					log.put("fail reason", "snapshot is null");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	@Override
	public void onDialogClosed(int dialogID, int clickedButton, Runnable[] callbacks) {
		// Dialog 1 is the Restart dialog from initialize, and button 0 is its only button. The
		// switch to the default snapshot runs on a new thread.
		if (dialogID == 1 && clickedButton == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					CloudSyncManager.switchSnapshot("gameKVStorage");
				}
			}).start();

		}
	}
}
