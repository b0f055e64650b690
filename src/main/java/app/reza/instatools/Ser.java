/*
 * A started service that sets up one Timer which posts a promotional notification every 48 hours,
 * each linking to a store page. The cycle has four promotions. The timer task keeps its place in
 * the cycle in the stage field and advances it on each run. Each stage builds a new notification
 * builder and a view intent bound to the store app, then posts it under one shared id. A start
 * command that finds a timer already running returns at once, so repeated starts never add a
 * second schedule.
 */
package app.reza.instatools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Ser extends Service {
	private static Context context;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	int tim;
	/**
	 * Position in the promotion cycle. Only the timer task reads and advances it. It lives on the
	 * service instance, so a newly created instance starts again at 0.
	 */
	int stage = 0;
	public Handler mHandler;
	public boolean continue_or_stop;
	/**
	 * Null until the first start command. Once set, it makes every later start command return
	 * early.
	 */
	Timer timer;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		context = getApplicationContext();
		mHandler = new Handler();

		continue_or_stop = true;

		// A second start command keeps the timer that is already running.
		if (timer != null)
			return START_STICKY;
		timer = new Timer();

		TimerTask promotionTask = new TimerTask() {
			@Override
			public void run() {

				Log.i("hitest", "1");
				// stage steps 0 → 1 → 2 → 4 → 5 and then back to 1. Case 3 is never reached. Any
				// other value falls to default and stays there.
				switch (stage) {
				case 0:
					stage++;
					break;
				case 1:
					// Every stage builds a new builder, so no title, text or intent carries over
					// from the previous promotion.
					mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mBuilder = new NotificationCompat.Builder(Ser.this);
					mBuilder.setContentTitle("پیشگویی آینده با ایی چینگ")
							.setContentText("معتبر ترین سند پیشگویی جهان!")
							.setSmallIcon(R.drawable.notif2).setAutoCancel(true);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("bazaar://details?id=com.example.iching"));
					i.setPackage("com.farsitel.bazaar");
					PendingIntent pIntent = PendingIntent.getActivity(Ser.this,
							0, i, 0);
					mBuilder.setContentIntent(pIntent);

					// All stages post under id 2000, so each promotion replaces the one before it
					// rather than stacking.
					mNotifyManager.notify(2000, mBuilder.build());
					stage++;
					break;
				case 2:
					mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mBuilder = new NotificationCompat.Builder(Ser.this);
					mBuilder.setContentTitle("استخاره ی نفیس صوتی قرآن کریم")
							.setContentText("لمس کنید").setSmallIcon(R.drawable.notif2).setAutoCancel(true);
					Intent i2 = new Intent(Intent.ACTION_VIEW);
					i2.setData(Uri
							.parse("bazaar://details?id=com.example.estekhare"));
					i2.setPackage("com.farsitel.bazaar");
					PendingIntent pIntent2 = PendingIntent.getActivity(Ser.this,
							0, i2, 0);
					mBuilder.setContentIntent(pIntent2);

					mNotifyManager.notify(2000, mBuilder.build());
					// skips straight to stage 4
					stage++;
					stage++;
					break;

				case 4:
					mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mBuilder = new NotificationCompat.Builder(Ser.this);
					mBuilder.setContentTitle(
							"راهکار های تقویت حافظه ومطالعه ی صحیح")
							.setContentText("رایگان دانلود کنید")
							.setSmallIcon(R.drawable.notif2).setAutoCancel(true);
					Intent i3 = new Intent(Intent.ACTION_VIEW);
					i3.setData(Uri.parse("bazaar://details?id=com.example.entekhab.doa"));
					i3.setPackage("com.farsitel.bazaar");
					PendingIntent pIntent3 = PendingIntent.getActivity(Ser.this,
							0, i3, 0);
					mBuilder.setContentIntent(pIntent3);

					mNotifyManager.notify(2000, mBuilder.build());
					stage++;
					break;
				case 5:
					mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mBuilder = new NotificationCompat.Builder(Ser.this);
					mBuilder.setContentTitle("تمام فرمولهای ریاضی پایه در دسته بندی منحصر به فرد")
							.setContentText("کاملا رایگان")
							.setSmallIcon(R.drawable.notif2).setAutoCancel(true);
					Intent i4 = new Intent(Intent.ACTION_VIEW);
					i4.setData(Uri.parse("bazaar://details?id=com.example.riyazipaye"));
					i4.setPackage("com.farsitel.bazaar");
					PendingIntent pIntent4 = PendingIntent.getActivity(Ser.this,
							0, i4, 0);
					mBuilder.setContentIntent(pIntent4);

					mNotifyManager.notify(2000, mBuilder.build());
					// Resets to 1 rather than 0, so the idle step at stage 0 happens only once per
					// timer.
					stage=1;
					break;

				default:
					break;
				}
			}
		};

		// Period is 1000*60*60*48 = 172,800,000 ms, or 48 hours. The delay is 0, so the first run
		// happens at once but only moves stage from 0 to 1. The first notification appears 48 hours
		// later.
		timer.schedule(promotionTask, 0, 1000 * 60 * 60 * 48);

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported. The service only runs through start commands.
		return null;
	}

}
