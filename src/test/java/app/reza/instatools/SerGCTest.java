/*
 * Runs Ser_GC against a local HTTPS server, started once for the class from a temporary folder
 * that holds one photo and one video. Each test gets a freshly started service and destroys it
 * afterwards. A test puts text on the clipboard and then pumps the main looper until the
 * notification for a given id shows the success or failure text. It then checks the saved bytes
 * and the notification's view intent. The tests expect the nth download in a service's life to
 * notify under id n.
 */
package app.reza.instatools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import stubs.InstagramStandIn;

// Conscrypt would stand in for the JDK's TLS, which reaches the stand-in server
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SerGCTest {
	/**
	 * VIDEO is larger than PHOTO, and its last byte is set to 9 in startStandIn, so a file of the
	 * right length whose tail was never written fails the comparison.
	 */
	static final byte[] PHOTO = { 1, 2, 3, 4, 5 }, VIDEO = new byte[5000];
	static HttpsServer server;
	ServiceController<Ser_GC> service;
	NotificationManager manager;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The server looks up CODE.jpg or CODE.mp4 for a post code, so PHOTO1 is a photo post,
		// VIDEO1 is a video post, and any other code, such as MISSING, gets a 404.
		File media = Files.createTempDirectory("media").toFile();
		Files.write(new File(media, "PHOTO1.jpg").toPath(), PHOTO);
		VIDEO[4999] = 9;
		Files.write(new File(media, "VIDEO1.mp4").toPath(), VIDEO);
		server = InstagramStandIn.start(media);
	}

	@AfterClass
	public static void stopStandIn() {
		// stop(0) closes at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Before
	public void startService() {
		// onCreate and onStartCommand both run before each test, and the notification manager
		// comes from the service's own context.
		service = Robolectric.buildService(Ser_GC.class).create().startCommand(0, 1);
		manager = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stopService() throws Exception {
		service.destroy();
		// the polling thread posts once more after it is told to stop
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Copies text as a user does, then runs the main thread for up to tenths/10 seconds or until download id ends. */
	private String copy(String text, int id, int tenths) throws Exception {
		ClipboardManager clipboard = (ClipboardManager) service.get().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		// Each turn sleeps 100 ms and then idles the main looper so that posts from the background
		// thread run. For example, tenths 100 waits about 10 s, and tenths 20 about 2 s.
		for (int i = 0; i < tenths; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(manager).getNotification(id);
			// Until the service posts under this id, the notification is null, and so is the
			// state.
			String state = n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
			if ("دانلود کامل شد".equals(state) || "دانلود ناموفق بود".equals(state))
				return state;
		}
		// If neither end text appears in time, copy returns null, which is what an ignored link
		// should give.
		return null;
	}

	private File saved(String name) {
		// Photos go to a photos subfolder and videos to a videos subfolder under this directory on
		// external storage.
		return new File(Environment.getExternalStorageDirectory(), "my instagram download/" + name);
	}

	@Test
	public void downloadsPhotosAndVideos() throws Exception {
		assertEquals("دانلود کامل شد", copy("https://instagram.com/p/PHOTO1/", 1, 100));
		assertArrayEquals(PHOTO, Files.readAllBytes(saved("photos/PHOTO1.jpg").toPath()));
		Intent view = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(saved("photos/PHOTO1.jpg").getPath(), view.getData().getPath());

		assertEquals("دانلود کامل شد", copy("https://instagram.com/p/VIDEO1/", 2, 100));
		assertArrayEquals(VIDEO, Files.readAllBytes(saved("videos/VIDEO1.mp4").toPath()));
		assertEquals("video/*", shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent().getType());

		// a shared link carries a query string, which is no part of the file name
		assertEquals("دانلود کامل شد", copy("https://instagram.com/p/PHOTO1/?igsh=abc", 3, 100));
		assertEquals(saved("photos/PHOTO1.jpg").getPath(),
				shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent().getData().getPath());
	}

	@Test
	public void unknownPostsFailOtherClipsAreLeftAndStoppingEndsTheService() throws Exception {
		// the poll passes over a clip that holds no text, and an empty clipboard
		ClipboardManager clipboard = (ClipboardManager) service.get().getSystemService(Context.CLIPBOARD_SERVICE);
		// Each 1100 ms sleep gives the polling thread time to read the clipboard in that state
		// before it changes again.
		clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent()));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		clipboard.clearPrimaryClip();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();

		// The page request for MISSING is a 404, so the service must report failure and write no
		// file.
		assertEquals("دانلود ناموفق بود", copy("https://instagram.com/p/MISSING/", 1, 100));
		assertFalse(saved("photos/MISSING.jpg").exists());

		// A link on another host gets no notification at all within about 2 s, not a failure.
		assertNull(copy("https://example.com/p/CODE/", 2, 20));
		assertNull(shadowOf(manager).getNotification(2));

		service.destroy();
		// Destroying the service removes its ongoing notification 2000.
		assertNull(shadowOf(manager).getNotification(2000));
	}
}
