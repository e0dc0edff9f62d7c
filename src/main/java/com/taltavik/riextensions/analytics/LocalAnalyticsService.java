/*
 * An IntentService that appends log text to a private file when it receives a "LOG" action. On a
 * "LOG_SERVER" action it reads that file back, splits it into numbered form fields and posts them
 * to serverUrl. The file is deleted only when the server answers with the expected acknowledgment
 * text, so entries build up until an upload succeeds. IntentService handles intents one at a time
 * on its worker thread, so the shared static pendingLogs list is filled and cleared within a
 * single uploadLogs call. The counters feed only console output.
 */
package com.taltavik.riextensions.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taltavik.riextensions.utilities.UserAgentProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LocalAnalyticsService extends IntentService {
	private static String logFileName = "RIAnalyticsLog.txt";
	/**
	 * Holds the form fields for one upload: the numbered log entries first, then the count field.
	 */
	private static List<NameValuePair> pendingLogs = new ArrayList<NameValuePair>();

	public static String serverUrl = "http://analytics-host.example/analytics/gameanalytics.php";

	private static int startCount = 0;
	private static int handleCount = 0;
	private int waitingIntentCount = 0;

	public LocalAnalyticsService(){
		super("LocalAnalyticsService");
		// Asks the system to redeliver an intent if the process dies before onHandleIntent
		// finishes with it.
		setIntentRedelivery(true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startCount++;
		System.out.println("<LOCAL ANALYTICS> onStartCommand called" + startCount);
		waitingIntentCount++;

		super.onStartCommand(intent, flags, startId);
		// Replaces the superclass's return value with START_REDELIVER_INTENT, which matches the
		// redelivery set in the constructor.
		return START_REDELIVER_INTENT;
	}


	/**
	 * This is where all data sent to the service is handled im this case we handle only local loging locally
	 *we use 2 actions we log locally and we upload the logs stored locally
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		handleCount++;
		System.out.println("<LOCAL ANALYTICS>onHandleIntent called" + handleCount);
		System.out.println("<LOCAL ANALYTICS> waitingINTENT in onHandleIntent" + waitingIntentCount);
		if (intent != null) {
			final String action = intent.getAction();
			if ("LOG".equals(action)) {
				Bundle bundle = intent.getBundleExtra("localLogParams");
				String logData = bundle.getString("localLogParams");
				if (!logData.isEmpty()) {
					try {
						String path = getApplicationContext().getFilesDir() + "/" + logFileName;
						File myFile = new File(path);
						FileOutputStream fOut;
						// Opens the file in append mode, so each LOG call adds to the existing
						// text. No separator is written, so entries must carry the bracket
						// delimiters that queueLogs splits on.
						fOut = new FileOutputStream(myFile, true);
						fOut.write(logData.getBytes());
						fOut.close();
						System.out.println("<LOCAL ANALYTICS>  SAVED DATA TO LOCAL FILE");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			if ("LOG_SERVER".equals(action)) {
				uploadLogs();
			}
		}

	}

	/**
	 * this method reads the locally stored logs and uploads them to the server
	 */
	private void uploadLogs() {

		InputStream inputStream = null;
		String text = "";
		try {
			inputStream = getApplicationContext().openFileInput(logFileName);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line breaks, so the lines are joined directly and only the bracket
			// delimiters mark entry boundaries.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			text = builder.toString();
			queueLogs(text);
		} catch (FileNotFoundException e) {
			System.out.println("<LOCAL ANALYTICS> FILE NOT FOUND");

		} catch (UnsupportedEncodingException e) {
			// Something is seriously wrong if UTF-8 encoding is not supported...
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("SERVICE ACTION", "started sucessfully");
		if (pendingLogs.isEmpty() == false) {
			// size() is read before the add, so three queued entries give noOfLogs=3 alongside
			// Log1..Log3.
			pendingLogs.add(new BasicNameValuePair("noOfLogs", "" + pendingLogs.size()));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(serverUrl);
			// A new HttpPost has no User-Agent header, so this sets one from UserAgentProvider.
			if (httpPost.getFirstHeader("User-Agent") == null) {
				httpPost.setHeader("User-Agent", UserAgentProvider.getUserAgent());
			}

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(pendingLogs, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(entity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				InputStream is = response.getEntity().getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder responseBuilder = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					responseBuilder.append(line + "\n");
				}
				is.close();
				String responseStr = responseBuilder.toString();
				System.out.println("<LOCAL ANALYTICS> SERVER ANALYTICS RESPONSE " + responseStr);
				// Only this exact reply, trimmed and compared case-insensitively, deletes the
				// file. Any other reply or an IOException keeps it, so the same entries are sent
				// again on the next upload.
				if (responseStr.trim().equalsIgnoreCase("Connection to Analytics Successfull") == true) {
					System.out.println("<LOCAL ANALYTICS>  LOGGING DATA TO SERVER SUCCESSFULL");
					String path = getApplicationContext().getFilesDir() + "/" + logFileName;
					File myFile = new File(path);
					boolean deleted = myFile.delete();
					System.out.println("<LOCAL ANALYTICS> file deleted" + deleted);
				} else {
					System.out.println("<LOCAL ANALYTICS> INCORRECT RESPONSE:LOGGING DATA TO SERVER UNSUCCESFULL");
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("<LOCAL ANALYTICS> LOGGING DATA TO SERVER UNSUCCESFULL");
			}
		}
		// Runs whatever the outcome. Entries from a failed upload are rebuilt from the file next
		// time instead of piling up in memory.
		pendingLogs.clear();


	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		System.out.println("<LOCAL ANALYTICS> Game Closed");

	}

	private static void queueLogs(String log) {
		if (log != null) {
			int i = 0;
			// Example: "[[a,b],[c,d]]" loses every "[" and becomes "a,b],c,d]]". Splitting on "]]"
			// or "]," then gives "a,b" and "c,d", because split drops the trailing empty string.
			log = log.replaceAll("\\[\\[|\\[", "");
			String[] logList = log.split("]]|],");
			for (String singleLog : logList) {
				i++;
				// Fields are numbered from 1 in file order, as Log1, Log2 and so on.
				pendingLogs.add(new BasicNameValuePair("Log" + i, singleLog));
			}
		}
	}
}
