/*
 * Downloads an app package in a started service and offers it for install. onStartCommand checks
 * the URL, posts a progress notification, then starts a TFFileDownloadTask through TFTaskDelegate;
 * its progress callback redraws that notification, and its result or error callback removes it,
 * shows a toast and stops the service for that start. mNotificationManager, set in onCreate, is
 * shared by all of these. Every download posts under the same TFConstant.NOTIFICATION_ID, so two
 * downloads at once share one notification.
 */
package cn.syterix.bobo.base.service.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.io.TFFileDownloadTask;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.io.TFTaskCallback;
import cn.syterix.bobo.base.io.TFTaskDelegate;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFToastFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用下载服务: a started service that downloads the package named by the TFDownloadAppInfo extra
 * "info" into TFAppConfig.APP_DOWNLOAD_DIR, shows the progress in a notification, opens the
 * installer when done and then stops itself.
 */
public class TFDownloadService extends Service {

	private static final String CHANNEL_ID = "download";

	private static final String MIME_APK = "application/vnd.android.package-archive";

	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification must name a channel; low importance keeps the frequent
		// progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					TFStrings.get(this, "notification_download_app"), NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		TFDownloadAppInfo info = (TFDownloadAppInfo) intent.getSerializableExtra("info");
		String url = info.getDownloadUrl();
		try {
			// The URL object is built only to reject malformed addresses before any notification
			// is shown.
			new URL(url);
		} catch (MalformedURLException e) {
			// 下载地址错误
			showToast("error_download_url");
			// stopSelf(startId) stops the service only if no later start has arrived, so another
			// running download is not cut off.
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		// A name of "game" gives "game.apk" appended to APP_DOWNLOAD_DIR; the success callback
		// opens this same path.
		final String target = TFAppConfig.APP_DOWNLOAD_DIR + info.getName() + ".apk";
		final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		// setOnlyAlertOnce stops each progress update from alerting again.
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(info.getName())
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		// Posting 0% first makes the notification appear before the task sends any progress.
		showProgress(builder, 0);

		TFTaskCallback callback = new TFTaskCallback() {
			@Override
			public void onResult(TFRequestID requestID, String resultData) {
				mNotificationManager.cancel(TFConstant.NOTIFICATION_ID);
				showToast("toast_download_success");
				// 打开安装界面
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(target)), MIME_APK);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf(startId);
			}

			@Override
			public void onError(TFRequestID requestID, String errorCode, String errorMessage) {
				mNotificationManager.cancel(TFConstant.NOTIFICATION_ID);
				showToast("error_download_file");
				stopSelf(startId);
			}
		};
		TFFileDownloadTask.TFDownloadProgressCallback progressCallback = new TFFileDownloadTask.TFDownloadProgressCallback() {
			@Override
			public void onDownloadProgress(TFRequestID requestID, int percent) {
				showProgress(builder, percent);
			}
		};

		TFFileDownloadTask task = new TFFileDownloadTask(new TFRequestID(TFConstant.REQUEST_DOWNLOAD_APP), false,
				callback, progressCallback);
		try {
			// An IOException here means the task never started, so the cleanup matches onError.
			TFTaskDelegate.execute(task, url, target);
			showToast("toast_download_start");
		} catch (IOException e) {
			mNotificationManager.cancel(TFConstant.NOTIFICATION_ID);
			showToast("error_download_file");
			stopSelf(startId);
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	// 更新通知栏进度
	private void showProgress(Notification.Builder builder, int percent) {
		// Percent 40 shows "<label> 40%" and fills the bar to 40 of 100.
		builder.setContentText(TFStrings.get(this, "notification_download_app") + " " + percent + "%")
				.setProgress(100, percent, false);
		mNotificationManager.notify(TFConstant.NOTIFICATION_ID, builder.build());
	}

	// 显示Toast
	private void showToast(String name) {
		TFToastFactory.getToast(this, TFStrings.get(this, name)).show();
	}
}
