package app.reza.instatools;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows an ongoing notification and polls the clipboard. When it finds an instagram.com link, it
 * downloads the linked media to external storage with its own progress notification.
 */
public class Ser_GC extends Service {
	private NotificationManager mNotifyManager, mOngoingNotifyManager;
	private NotificationCompat.Builder mBuilder, mOngoingBuilder;
	String link = "", html = "";
	private static Context context;
	int id = 1;
	public Handler mHandler;
	public boolean continue_or_stop;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		context = getApplicationContext();
		mHandler = new Handler();

		// Clearing the clipboard at start means a link that was copied before the service started
		// is not downloaded.
		setClipboard("");

		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("دانلودر اینستاگرام")
				.setContentText("در حال دانلود...").setSmallIcon(R.drawable.logo3);

		mOngoingNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mOngoingBuilder = new NotificationCompat.Builder(this);
		mOngoingBuilder.setContentTitle("دانلودر اینستاگرام")
				.setContentText("دانلودر فعال است").setSmallIcon(R.drawable.logo3)
				.setOngoing(true);

		Intent resultIntent = new Intent(this, MainActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, 0);
		mOngoingBuilder.setContentIntent(resultPendingIntent);
		mOngoingNotifyManager.notify(2000, mOngoingBuilder.build());

		continue_or_stop = true;
		Log.i("clip", this.readClipboard());
		// polls the clipboard every second for an Instagram link
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (continue_or_stop) {
					try {
						Thread.sleep(1000);

						// mHandler was created on the thread that runs onStartCommand. Posting to
						// it runs the clipboard read and AsyncTask.execute there, not on the
						// sleeping worker thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The length check above 23 keeps substring(0, 21) in range. After
								// the task starts, the clipboard is cleared so the next poll does
								// not download the same link again.
								if (readClipboard().length() > 23
										&& readClipboard().substring(0, 21)
												.equals(
														"https://instagram.com")) {
									link = readClipboard();
									new Gethtml().execute();
									setClipboard("");
								}
							}
						});

					} catch (Exception e) {
					}
				}
			}
		});
		thread.start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public String readClipboard() {
		String text;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// an empty clipboard reads as no text
			text = clipboard.hasText() ? clipboard.getText().toString() : "";

		} else {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// an empty clipboard, or a clip that holds no text, reads as no text
			ClipData.Item item = clip == null ? null : clip.getItemAt(0);
			text = item == null || item.getText() == null ? "" : item.getText().toString();
		}
		return text;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setClipboard(String text) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", text);
				clipboard.setPrimaryClip(clip);
			}
		} catch (Exception e) {
		}

	}

	private class Gethtml extends AsyncTask<String, Integer, String> {
		/**
		 * Each task takes the next id, starting from 1, so parallel downloads get separate
		 * notifications. Id 2000 stays reserved for the ongoing one.
		 */
		int notificationId = id++;
		// The task keeps the link it was started with, as the loop below reuses it and a newer
		// copy sets the service's own.
		String link = Ser_GC.this.link;
		String mimeType = null;
		String locfile = null;

		@Override
		protected String doInBackground(String... arg0) {
			String desurl = null, code = null, extension = null, folder = null;
			// the post's code runs from after "/p/" up to the next "/", "?" or "#", if any
			code = link.substring(24).split("[/?#]")[0];

			Log.i("ifond", code);
			try {
				Document doc = Jsoup.connect(link).get();
				Log.i("ifond", ":1");
				Elements metas = doc.getElementsByTag("meta");

				Log.i("ifond", ":2");
				// Every meta content URL overwrites link. Later matches win over earlier ones,
				// whether video or photo.
				for (Element el : metas) {
					link = el.absUrl("content");
					// The length check above 22 keeps substring(0, 20) in range.
					if (link.length() > 22) {
						if ((link.substring(0, 20))
								.equals("https://igcdn-videos")) {
							Log.i("ifond", ":" + link);

							desurl = link;
							extension = ".mp4";
							mimeType = "video/*";
							folder = "/videos/";
						}
						if ((link.substring(0, 20))
								.equals("https://igcdn-photos")) {
							Log.i("ifond", ":" + link);

							desurl = link;
							folder = "/photos/";
							mimeType = "image/*";
							extension = ".jpg";
						}
					}
				}
			} catch (IOException e) {
				Log.i("ifond", ":error");
				// A cancelled task gets onCancelled in place of onPostExecute.
				cancel(true);
			}
			try {

				URL url = new URL(desurl);
				File downloadDir = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "my instagram download");
				File target = new File(downloadDir.getPath() + folder + code
						+ extension);
				// code comes from the pasted link. This keeps the resolved path inside the download
				// folder, so segments such as ".." cannot escape it.
				if (!target.getCanonicalPath().startsWith(
						downloadDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + code);
				}
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// Both subfolders are created before the output stream opens, so either folder
				// value has a directory to write into.
				new File(Environment.getExternalStorageDirectory()
						+ File.separator + "my instagram download").mkdirs();
				new File(Environment.getExternalStorageDirectory()
						+ File.separator + "my instagram download/videos")
						.mkdirs();
				new File(Environment.getExternalStorageDirectory()
						+ File.separator + "my instagram download/photos")
						.mkdirs();
				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ File.separator + "my instagram download"
								+ folder + code + extension);
				locfile = Environment.getExternalStorageDirectory()
						+ File.separator + "my instagram download" + folder
						+ code + extension;
				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;

					// Progress as a percentage. For example, 512,000 of 1,024,000 bytes gives 50. A server
					// that sends no length gets no progress.
					if (lenghtOfFile > 0)
						publishProgress((int) (total * 100 / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				Log.i("ifond", ":error");
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			mBuilder.setContentText("دانلود ناموفق بود");
			Toast.makeText(getApplicationContext(), "دانلود ناموفق بود",
					Toast.LENGTH_SHORT).show();
			// Removes the progress bar
			mBuilder.setProgress(0, 0, false);
			mBuilder.setAutoCancel(true);

			// Using notificationId replaces this download's own progress notification, not another
			// download's.
			mNotifyManager.notify(notificationId, mBuilder.build());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// mBuilder is shared, so a later download must not keep the last one's result text,
			// auto-cancel or file to open
			mBuilder.setContentText("در حال دانلود...").setAutoCancel(false).setContentIntent(null);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(notificationId, mBuilder.build());

			Toast.makeText(getApplicationContext(), "در حال دانلود...",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(notificationId, mBuilder.build());

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			mBuilder.setContentText("دانلود کامل شد");
			Toast.makeText(getApplicationContext(), "دانلود کامل شد!",
					Toast.LENGTH_SHORT).show();
			// Removes the progress bar
			mBuilder.setProgress(0, 0, false);
			mBuilder.setAutoCancel(true);

			// Creating an Intent object
			Intent intentAction = new Intent();

			intentAction.setAction(android.content.Intent.ACTION_VIEW);

			// Creating a File object for the downloaded file.
			File f = new File(locfile);

			// Setting data to be passed to the receiver along with the action
			// specified above.
			intentAction.setDataAndType(Uri.fromFile(f), mimeType);

			// Pending intent that opens the downloaded file
			PendingIntent pIntent = PendingIntent.getActivity(context, 0,
					intentAction, 0);

			// Assigning the pending intent object to the notification builder
			// object
			mBuilder.setContentIntent(pIntent);

			mNotifyManager.notify(notificationId, mBuilder.build());
		}
	}

	@Override
	public void onDestroy() {
		// This ends the polling loop and removes the ongoing notification posted in
		// onStartCommand.
		continue_or_stop = false;
		mOngoingNotifyManager.cancel(2000);
		super.onDestroy();
	}
}
