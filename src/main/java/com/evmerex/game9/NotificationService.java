/*
 * An alarm-driven receiver: when the activity is not running it grants one queued consumable,
 * capped at GBHomeMenu.MAX_CONSUMABLES, and posts a notification. It then re-arms itself one
 * offerInterval later, and MainActivity.onCreate also calls reschedule.
 */
package com.evmerex.game9;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabelia.keepfishin.R;

import com.evmerex.game9.gb.GBHomeMenu;

import game9.grid.HomeMenu;

public class NotificationService extends BroadcastReceiver {
	static final String TAG = "NotificationService";
	/**
	 * Measured in seconds: 24 * 60 * 60 = 86400, one day.
	 */
	public static int offerInterval = 24 * 60 * 60;
	static final int NOTIFICATION_RECV_ID = 1;
	
	public static void reschedule(Context context) {
		// The product is computed in int: 86400 * 1000 = 86,400,000 fits, but an interval above
		// 2,147,483 seconds would overflow before widening to long.
		long newScheduled = System.currentTimeMillis() + offerInterval * 1000;
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationService.class), PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, newScheduled, pendingIntent);
	}
	
	public void onReceive(Context context, Intent intent) {
		// Between onStart and onStop nothing is granted; the alarm is only pushed back.
		if (MainActivity.running) {
			reschedule(context);
			return;
		}
		// The count is incremented and then clamped, so at the cap it stays at the cap.
		HomeMenu.queuedConsumables++;
		// Maximum amount of milk we can store is 9 bottles.
		if (HomeMenu.queuedConsumables > GBHomeMenu.MAX_CONSUMABLES)
			HomeMenu.queuedConsumables = GBHomeMenu.MAX_CONSUMABLES;
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "Your cat is thirsty!";
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis())
			.setContentTitle(title).setContentText("Claim a FREE Milk Bottle now!").setContentIntent(pendingIntent)
			.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true).build();
		// A fixed id replaces an earlier notification instead of stacking a new one.
		notificationManager.notify(NOTIFICATION_RECV_ID, notification);
		
		reschedule(context);
	}
}
