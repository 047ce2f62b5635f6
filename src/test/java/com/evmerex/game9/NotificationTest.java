package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.evmerex.game9.gb.Globals;

import game9.grid.HomeMenu;

public class NotificationTest extends GameRun {
	/** Fires the daily alarm (its PendingIntent reaches the manifest's receiver) and checks the next one is set a day later. */
	void fireDailyAlarm(ShadowAlarmManager alarms) {
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertTrue(next != null && next != alarm);
		long day = NotificationService.offerInterval * 1000L;
		assertTrue(Math.abs(next.triggerAtTime - System.currentTimeMillis() - day) < 60000);
	}

	@Test
	public void milkWhileClosedRescheduleWhileOpen() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		boolean running = MainActivity.running;
		try {
			// The game closed: each alarm gives a bottle (at most 9 wait) and posts the notification
			MainActivity.running = false;
			HomeMenu.queuedConsumables = 8;
			NotificationService.reschedule(context);
			fireDailyAlarm(alarms);
			assertEquals(9, HomeMenu.queuedConsumables);
			assertEquals(1, notifications.size());
			assertEquals("Your cat is thirsty!", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
			fireDailyAlarm(alarms);
			assertEquals(9, HomeMenu.queuedConsumables);

			// The game running: the alarm is only set again
			manager.cancelAll();
			MainActivity.running = true;
			HomeMenu.queuedConsumables = 0;
			fireDailyAlarm(alarms);
			assertEquals(0, HomeMenu.queuedConsumables);
			assertEquals(0, notifications.size());
		}
		finally {
			MainActivity.running = running;
			HomeMenu.queuedConsumables = 0;
		}
	}

	@Test
	public void gameLeftAndResumedIsRunningAndTakesBottlesAtItsNextHome() {
		try {
			startHome();
			// Left with the home button and come back to, without being created again
			controller.pause().stop();
			assertFalse(MainActivity.running);
			controller.restart().resume();
			assertTrue(MainActivity.running);
			// A bottle queued while the game lives is added at the next entry of the home menu
			dismissAnchor();
			int milk = onGL(() -> Globals.homeMenu.getConsumablesAvailable());
			tapSlot(Globals.homeMenu.upgrades.length - 1);
			waitFor(() -> Globals.mapsMenu.isAttached(), 10);
			onGL(() -> HomeMenu.queuedConsumables = 1);
			back();
			waitFor(() -> Globals.homeMenu.isAttached() && HomeMenu.queuedConsumables == 0, 10);
			assertEquals(milk + 1, (int) onGL(() -> Globals.homeMenu.getConsumablesAvailable()));
		}
		finally {
			HomeMenu.queuedConsumables = 0;
		}
	}
}
