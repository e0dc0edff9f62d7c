// Stand-in for Google Play Games com.google.android.gms.games.Games: the Games API, achievements, sign-out, and saved
// games kept as files on the device (folder app_games_snapshots: NAME.bin contents, NAME.txt description), which
// need a connected client. There are no conflicts, as there is no second device.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Games {
	public static final Api API = new Api("Games.API");

	public static final Achievements Achievements = new Achievements() {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	};

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		client.disconnect();
		return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
	}

	public static final Snapshots Snapshots = new Snapshots() {
		private final Status signInRequired = new Status(CommonStatusCodes.SIGN_IN_REQUIRED);

		private File dir(GoogleApiClient client) {
			return client.getContext().getDir("games_snapshots", Context.MODE_PRIVATE);
		}

		private SnapshotMetadata metadata(File dir, String name) throws IOException {
			File desc = new File(dir, name + ".txt");
			return new SnapshotMetadataEntity(name, desc.exists() ? new String(Files.readAllBytes(desc.toPath()), StandardCharsets.UTF_8) : "");
		}

		// forceReload is ignored and the device folder is always read; in Play Games, true clears
		// cached data and fetches from the server.
		public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
			final List<SnapshotMetadata> list = new ArrayList<>();
			Status status = new Status(CommonStatusCodes.SUCCESS);
			if (!client.isConnected()) status = signInRequired;
			else try {
				File[] files = dir(client).listFiles();
				Arrays.sort(files);
				for (File f : files)
					if (f.getName().endsWith(".bin")) list.add(metadata(f.getParentFile(), f.getName().substring(0, f.getName().length() - 4)));
			} catch (IOException e) {
				status = new Status(CommonStatusCodes.ERROR);
			}
			final Status s = status;
			return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult() {
				public Iterable<SnapshotMetadata> getSnapshots() { return list; }
				public Status getStatus() { return s; }
			});
		}

		public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
			return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title)
					.putExtra("allowCreate", allowAddButton).putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots);
		}

		private PendingResult<OpenSnapshotResult> opened(final Status status, final Snapshot snapshot) {
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
				public Snapshot getSnapshot() { return snapshot; }
				public Snapshot getConflictingSnapshot() { return null; }
				public String getConflictId() { return null; }
				public Status getStatus() { return status; }
			});
		}

		public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
			if (!client.isConnected()) return opened(signInRequired, null);
			File dir = dir(client), data = new File(dir, fileName + ".bin");
			try {
				if (!data.exists()) {
					if (!createIfNotFound) return opened(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND), null);
					new FileOutputStream(data).close();
				}
				return opened(new Status(GamesStatusCodes.STATUS_OK), new Snapshot(metadata(dir, fileName), new SnapshotContents(Files.readAllBytes(data.toPath()))));
			} catch (IOException e) {
				return opened(new Status(CommonStatusCodes.ERROR), null);
			}
		}

		// Writes nothing and ignores conflictId, just handing back the given snapshot with
		// STATUS_OK; Play Games stores it as the resolution.
		public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
			return opened(new Status(GamesStatusCodes.STATUS_OK), snapshot);
		}

		// Only the change's description reaches disk; its cover image is dropped, whereas Play
		// Games saves it with the game.
		public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, final Snapshot snapshot, SnapshotMetadataChange change) {
			Status status = new Status(GamesStatusCodes.STATUS_OK);
			if (!client.isConnected()) status = signInRequired;
			else if (snapshot.getSnapshotContents() == null) status = new Status(CommonStatusCodes.ERROR);
			else try {
				File dir = dir(client);
				String name = snapshot.getMetadata().getUniqueName();
				Files.write(new File(dir, name + ".bin").toPath(), snapshot.getSnapshotContents().readFully());
				if (change.getDescription() != null) Files.write(new File(dir, name + ".txt").toPath(), change.getDescription().getBytes(StandardCharsets.UTF_8));
				snapshot.close();
			} catch (IOException e) {
				status = new Status(CommonStatusCodes.ERROR);
			}
			final Status s = status;
			return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
				public Status getStatus() { return s; }
			});
		}
	};
}
