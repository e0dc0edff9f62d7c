// Stand-in for Google Play services com.google.android.gms.common.api.GoogleApiClient: the connection to Play
// services. The user counts as signed in while the device holds a Google account (type com.google); without one a
// connection fails with SIGN_IN_REQUIRED, resolved by the add-account screen. Connecting is answered on the main
// thread (connect) or at once (blockingConnect).
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection succeeds whenever the device holds a Google account, without Play services; APIs
 * added to the builder are stored but unused.
 */
public abstract class GoogleApiClient {
	public abstract void connect();

	public abstract ConnectionResult blockingConnect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract Context getContext();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/**
		 * No builder method adds to the callback lists, so connect reaches no listener, unlike
		 * Play services, whose builder registers them.
		 */
		public GoogleApiClient build() {
			return new Client(context, callbacks, failedListeners);
		}
	}

	private static final class Client extends GoogleApiClient {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks;
		private final List<OnConnectionFailedListener> failedListeners;
		private volatile boolean connected;

		Client(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListeners = failedListeners;
		}

		public Context getContext() {
			return context;
		}

		public ConnectionResult blockingConnect() {
			if (AccountManager.get(context).getAccountsByType("com.google").length > 0) {
				connected = true;
				return new ConnectionResult(ConnectionResult.SUCCESS, null);
			}
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
			return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount);
		}

		public void connect() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (connected) return;
					ConnectionResult r = blockingConnect();
					if (r.isSuccess()) for (ConnectionCallbacks c : callbacks) c.onConnected(null);
					else for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(r);
				}
			});
		}

		public void disconnect() {
			connected = false;
		}

		public boolean isConnected() {
			return connected;
		}
	}
}
