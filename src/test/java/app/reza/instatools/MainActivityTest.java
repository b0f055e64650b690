/*
 * Builds MainActivity under Robolectric and checks that its launch starts Ser_GC and then Ser,
 * then runs Ser_GC itself and checks its ongoing notification 2000: it shows the downloader-active
 * text, and a tap on it reopens MainActivity.
 */
package app.reza.instatools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchStartsBothServicesAndTheDownloaderNotifies() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Started services come back in start order, so the first must be Ser_GC; its intent is
		// kept for building the service.
		Intent downloader = shadowOf(activity).getNextStartedService();
		assertEquals(Ser_GC.class.getName(), downloader.getComponent().getClassName());
		assertEquals(Ser.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// The launch only records the intents, so the service is built here, and startCommand(0,
		// 1) runs onStartCommand with flags 0 and start id 1.
		ServiceController<Ser_GC> service = Robolectric.buildService(Ser_GC.class, downloader).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(manager).getNotification(2000);
		assertEquals("دانلودر فعال است", ongoing.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		// the polling thread posts once more after it is told to stop
		service.destroy();
		// Sleeping 1100 ms gives the thread time to queue that last post, and idle() runs it
		// inside this test.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
