/*
 * Launch activity: onCreate shows the activity_main layout, then starts Ser_GC and then Ser, and
 * the launch test expects the services in that order.
 */
package app.reza.instatools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// the clipboard downloader and the promotion timer
		startService(new Intent(this, Ser_GC.class));
		startService(new Intent(this, Ser.class));
	}
}
