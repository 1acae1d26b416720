/*
 * Started with an "apkUrl" extra, it creates a low-importance channel, posts a 0% notification and
 * downloads on a new thread into the file named by app_update_location_url in the app's external
 * files directory. Progress and the outcome are posted to the main thread, which updates one
 * notification id, then either starts the installer or cancels the notification and shows a toast,
 * and in both cases stops the service.
 */
package com.zy.student.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.zy.student.R;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载新版本: 把extra "apkUrl"下载到应用目录, 在通知栏显示进度, 完成后交给安装程序.
 */
public class UpdateService extends Service {
	private static final String CHANNEL_ID = "update";
	private NotificationManager notificationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkUrl = intent.getStringExtra("apkUrl");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists is allowed, so each start may repeat it.
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		showProgress(0, false);
		final File apkFile = new File(getExternalFilesDir(null), getString(R.string.app_update_location_url));
		new Thread() {
			public void run() {
				final boolean done = download(apkUrl, apkFile);
				handler.post(new Runnable() {
					public void run() {
						if (done) {
							showProgress(100, true);
							install(apkFile);
						} else {
							notificationManager.cancel(Config.INIT_NOTIFICATION_NOTIFY);
							ToastUtil.showShort(UpdateService.this, "下载失败");
						}
						stopSelf();
					}
				});
			}
		}.start();
		// Not sticky: a service killed mid-download is not recreated to run this again with a null
		// intent.
		return START_NOT_STICKY;
	}

	private boolean download(String apkUrl, File apkFile) {
		try {
			HttpURLConnection c = HttpUtil.connect(apkUrl);
			// Any status other than 200 counts as failure before the file is opened.
			if (c.getResponseCode() != 200) {
				return false;
			}
			long total = c.getContentLength();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long read = 0;
			int lastPercent = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				read += n;
				// Long arithmetic keeps read * 100 from overflowing; an unknown length of -1 keeps
				// the percent at 0.
				final int percent = total > 0 ? (int) (read * 100 / total) : 0;
				// Posts only after a rise of at least 5 points, about twenty updates: with
				// 2,000,000 bytes, 110,000 read gives 5 and is posted, 190,000 gives 9 and is not.
				if (percent >= lastPercent + 5) {
					lastPercent = percent;
					handler.post(new Runnable() {
						public void run() {
							showProgress(percent, false);
						}
					});
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void showProgress(int percent, boolean done) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
		views.setTextViewText(R.id.notify_text_title, getString(R.string.app_name));
		views.setProgressBar(R.id.notify_ProgressBar, 100, percent, false);
		views.setTextViewText(R.id.text_percent, percent + "%");
		views.setViewVisibility(R.id.notify_download_done, done ? View.VISIBLE : View.GONE);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.logo).setContent(views).setOngoing(!done).build();
		notificationManager.notify(Config.INIT_NOTIFICATION_NOTIFY, notification);
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a service context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
