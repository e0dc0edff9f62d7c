// Stand-in for the Android support library android.support.v4.app.NotificationCompat: builds the notification with
// the platform's android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
	public abstract static class Style {
		abstract Notification.Style platform();
	}

	public static class BigTextStyle extends Style {
		private CharSequence text;

		public BigTextStyle bigText(CharSequence text) {
			this.text = text;
			return this;
		}

		Notification.Style platform() {
			return new Notification.BigTextStyle().bigText(text);
		}
	}

	public static class Builder {
		private final Notification.Builder b;

		@SuppressWarnings("deprecation")
		public Builder(Context context, String channelId) {
			b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
		public Builder setColor(int argb) { b.setColor(argb); return this; }
		public Builder setStyle(Style style) { b.setStyle(style.platform()); return this; }
		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
		public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
		public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
		public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
		public Builder setDeleteIntent(PendingIntent intent) { b.setDeleteIntent(intent); return this; }

		public Notification build() {
			return b.build();
		}
	}
}
