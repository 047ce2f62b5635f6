// The start command (stands in for starting the app on a phone): mvn -q test -Dtest=Play -Dplay.seconds=30 -Dplay.taps="x,y,t;..."
package com.evmerex.game9.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.evmerex.game9.MainActivity;

/** Starts MainActivity on the stand-in device (a 1280x720 landscape phone), taps where play.taps says (screen pixels x, y at t seconds) and prints the game's log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Play {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		long start = System.currentTimeMillis();
		long seconds = (long) (Float.parseFloat(System.getProperty("play.seconds", "30")) * 1000);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Device device = Device.start(controller);
		for (String tap : System.getProperty("play.taps", "").split(";")) {
			if (tap.trim().isEmpty())
				continue;
			String[] xyt = tap.split(",");
			device.idleFor(start + (long) (Float.parseFloat(xyt[2].trim()) * 1000) - System.currentTimeMillis());
			System.out.println("I/Play: tap " + xyt[0].trim() + "," + xyt[1].trim());
			device.tap(Float.parseFloat(xyt[0].trim()), Float.parseFloat(xyt[1].trim()));
		}
		device.idleFor(start + seconds - System.currentTimeMillis());
		System.out.println("I/Play: " + device.frames + " frames drawn in " + (System.currentTimeMillis() - start) / 1000 + " s");
		controller.pause().stop();
		device.stop();
		controller.destroy();
	}
}
