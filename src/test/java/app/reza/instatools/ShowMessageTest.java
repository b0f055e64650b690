/*
 * Opens Show_Message with extras sec1 (the kind of action), sec2 (the message) and sec3 (its
 * target). It checks the text shown, the day stored, and the back key and the two image buttons.
 */
package app.reza.instatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageTest {

	private Show_Message open(String sec1, String sec3) {
		// sec2 is fixed, so only sec1 and sec3 vary between cases.
		Intent intent = new Intent().putExtra("sec1", sec1)
				.putExtra("sec2", "پیام").putExtra("sec3", sec3);
		return Robolectric.buildActivity(Show_Message.class, intent).setup().get();
	}

	@Test
	public void showsTheMessageStoresTheDayAndOnlyNoCloses() {
		Show_Message activity = open("web", "https://example.com/");

		// textView1 shows sec2 followed by three newlines.
		assertEquals("پیام\n\n\n", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		// Preferences "db" must hold today's day of month under "date"; the default -1 would mean
		// it was never written.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
				activity.getSharedPreferences("db", 0).getInt("date", -1));

		// The back key is ignored, so the activity stays open.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// imageView4 closes the activity without starting anything.
		activity.findViewById(R.id.imageView4).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void yesOpensWhatSec1Names() {
		// Each row gives sec1, sec3, the expected data string and the expected package. newapp
		// opens a store details page, web opens the URL as given with no package, otherapp opens
		// the author's collection by id, and an unknown kind only finishes.
		String[][] cases = {
				{ "newapp", "com.example.app", "bazaar://details?id=com.example.app", "com.farsitel.bazaar" },
				{ "web", "https://example.com/page", "https://example.com/page", null },
				{ "otherapp", "42", "bazaar://collection?slug=by_author&aid=42", "com.farsitel.bazaar" },
				{ "other", "x", null, null } };
		for (String[] c : cases) {
			Show_Message activity = open(c[0], c[1]);
			activity.findViewById(R.id.imageView3).performClick();

			assertTrue(c[0], activity.isFinishing());
			Intent started = shadowOf(activity).getNextStartedActivity();
			// A null expected data string means the yes button must start nothing.
			if (c[2] == null) {
				assertNull(c[0], started);
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(c[2], started.getDataString());
				assertEquals(c[3], started.getPackage());
			}
		}
	}
}
