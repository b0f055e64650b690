/*
 * Checks Ser's promotion timer. It waits for the public field stage to reach 1, then runs Ser's
 * first anonymous inner class (a TimerTask) directly, five times in a row. After each run it
 * expects notification 2000 to open the store page of the next app in the list.
 */
package app.reza.instatools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerTest {

	@Test
	public void timerPostsTheFourPromotionsInTurn() throws Exception {
		Ser ser = Robolectric.buildService(Ser.class).create().startCommand(0, 1).get();
		// the timer's first run, at once, only moves to stage 1
		for (int i = 0; i < 500 && ser.stage != 1; i++)
			Thread.sleep(10);
		assertEquals(1, ser.stage);

		// each later run is 48 hours apart: the test runs Ser's own task in their place
		Constructor<?> task = Class.forName("app.reza.instatools.Ser$1").getDeclaredConstructor(Ser.class);
		task.setAccessible(true);
		TimerTask promotionTask = (TimerTask) task.newInstance(ser);
		NotificationManager manager = (NotificationManager) ser.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fifth entry repeats the first, so after four promotions the cycle starts over.
		String[] apps = { "com.example.iching", "com.example.estekhare", "com.example.entekhab.doa",
				"com.example.riyazipaye", "com.example.iching" };
		for (String app : apps) {
			promotionTask.run();
			Notification promotion = shadowOf(manager).getNotification(2000);
			Intent store = shadowOf(promotion.contentIntent).getSavedIntent();
			assertEquals("bazaar://details?id=" + app, store.getDataString());
			// Each store intent is aimed at the store app's package, not just any handler of the
			// link.
			assertEquals("com.farsitel.bazaar", store.getPackage());
		}
	}
}
