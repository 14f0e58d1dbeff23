/*
 * Runs in the background and checks a server once an hour for changes to the device's container
 * hotlist. onCreate gets the shared MyApplication and starts a Timer that calls SyncToWeb on the
 * timer thread. SyncToWeb only contacts the server from 10:00 to 14:59 local time, sending the
 * device UUID. If the reply is anything but "0", it posts a notification that opens
 * TrackingHotlistTabs. onDestroy cancels the timer, and the service cannot be bound.
 */
package com.zentelor.mcc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixronix.androidapp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyService extends Service {
	private static final String TAG = MyService.class.getSimpleName();
	private Timer timer;
	private NotificationManager notificationManager;
	private Notification myNotification;
	/**
	 * A fixed id means each new notification replaces the one before it instead of stacking.
	 */
	private static final int MY_NOTIFICATION_ID=1;
	public long syncedsince;
	public MyApplication application;
	/**
	 * The URL-encoded device UUID from MyApplication is appended as the udid query value.
	 */
	String path = "http://m.shipline.example/tracking/appHotlistChanges/?udid=";
	@Override
	public IBinder onBind(Intent intent) {
		return null;    
	}
	@Override
	public void onCreate() { 
		super.onCreate();
		Log.e("SERVICE", "Service creating");
		application = (MyApplication) getApplication();
		syncedsince = 0;
		timer = new Timer("NotificationTimer");
		// The first run comes after 1000 ms, then every 60*60*1000 = 3,600,000 ms (one hour).
		timer.schedule(updateTask, 1000L, 60 * 60 * 1000L);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroying");
		// Cancelling stops future runs; a SyncToWeb call already in progress still finishes.
		timer.cancel();
		timer = null;
	}
	/**
	 * Runs on the Timer's own background thread, so the blocking HTTP call does not run on the
	 * main thread.
	 */
	private TimerTask updateTask = new TimerTask() {
		@Override
		public void run() {
			SyncToWeb();
		}
	};
	public void SyncToWeb(){
		Date dt = new Date();
		int hours = dt.getHours();
		// getHours gives local hours 0–23, and the check passes only for 10–14. At 9:59 nothing
		// happens, at 14:59 it syncs, and at 15:00 it skips again.
		if(hours > 9 && hours < 15){
			Log.e("SERVICE", "Starting Web Sync");
			String response = "";
			// Set only after the body has been read, so the error placeholders below never produce
			// a notification.
			boolean succes = false;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();  
				HttpPost httpPost = new HttpPost(path + application.getUUID());
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				response = EntityUtils.toString(httpEntity);
				succes = true;
				Log.e("SUCCES",response);
			} catch (UnsupportedEncodingException e) {
				// Each failure case puts the same placeholder error body in place; it is only
				// logged.
				response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			} catch (MalformedURLException e){
				response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			} catch (IOException e) {
				response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			}	
			Log.e("RESPONSE",response);

			// The body must be exactly "0" to mean no moves. A body of "3" gives the text "3
			// containers have moved. Click to see which."
			if(succes && !response.contentEquals("0")){
				notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
				myNotification = new Notification(R.drawable.ic_launcher,"Shipline notification!",System.currentTimeMillis());
				Context context = getApplicationContext();  
				String notificationTitle = "Container in hotlist moved.";
				String notificationText = response + " containers have moved. Click to see which.";
				Intent myIntent = new Intent().setClass(getApplicationContext(), TrackingHotlistTabs.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 
						0, myIntent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				myNotification.defaults |= Notification.DEFAULT_SOUND;
				// Adds the default sound, and auto-cancel removes the notification once the user
				// taps it.
				myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				myNotification.setLatestEventInfo(context,
						notificationTitle,
						notificationText,
						pendingIntent);
				notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
			}	
			Log.e("SERVICE", "Stopping Web Sync");
		}
	}


}
