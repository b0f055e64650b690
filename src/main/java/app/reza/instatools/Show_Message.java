/*
 * An activity that shows a message passed in its launch intent and offers yes and no buttons. The
 * extras sec1, sec2 and sec3 carry the action, the message and the action's target. Opening it
 * records the current day of month in the "db" preferences. Yes runs the chosen action and then
 * finishes. No only finishes.
 */
package app.reza.instatools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class Show_Message extends Activity {
	TextView showtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate. A launch with no extras leaves this null, so the
		// getString calls below need them present.
		final Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show__message);
		final String action, message, target;
		action = extras.getString("sec1");
		message = extras.getString("sec2");
		target = extras.getString("sec3");

		SharedPreferences shared = getSharedPreferences("db", MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Stores only the day of month (1–31), not a full date. The commit call writes it
		// synchronously.
		int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		ed.putInt("date", date);
		ed.commit();

		showtext = findViewById(R.id.textView1);

		ImageView yes = findViewById(R.id.imageView3);
		ImageView no = findViewById(R.id.imageView4);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// sec1 picks the action. "newapp" opens the store page for package target (sec3).
				// "web" opens target as a URL. "otherapp" opens the author collection with id
				// target. Any other value only closes the activity.
				if (action.equals("newapp")) {
					// Wrapped so that a missing store app, which makes startActivity throw, still
					// ends in finish().
					try {
						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData(Uri.parse("bazaar://details?id=" + target));
						i2.setPackage("com.farsitel.bazaar");
						startActivity(i2);
					} catch (Exception e) {
					}

					finish();
				} else if (action.equals("web")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(target)));
					finish();
				} else if (action.equals("otherapp")) {

					try {
						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData(Uri
								.parse("bazaar://collection?slug=by_author&aid="
										+ target));
						i2.setPackage("com.farsitel.bazaar");
						startActivity(i2);
					} catch (Exception e) {
					}
					finish();
				} else {
					Log.i("nima", action);
					finish();
				}

			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Concatenation turns a null message into the text "null".
		showtext.setText(message + "\n" + "\n" + "\n");

	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the user must press yes or no to leave.
		return;
	}
}
