/*
 * Downloads an app update in the background and then opens the package installer for it.
 * onHandleIntent runs on the IntentService worker thread and reads the AppBean from the intent.
 * downloadApk then asks the server for the file size and pre-sizes the local file. Results reach
 * the handler as message codes: 0 starts a SegmentedDownloader, 1 refreshes the progress
 * notification, 2 removes it and launches installation, and 3 removes it and shows a failure
 * toast. The save path, file and name are static fields shared by every instance in the process.
 */
package com.solvatro.app.ejianlian.coach.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.activity.MainActivity;
import com.solvatro.app.ejianlian.coach.bean.AppBean;
import com.solvatro.app.ejianlian.coach.download.SegmentedDownloader;
import com.solvatro.app.ejianlian.coach.util.AppUtils;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk的服务
 */
public class DownLoadService extends IntentService {

	/**
	 * Set by downloadApk before message 0 is sent; the handler reads it for codes 0 and 2.
	 */
	public static File apkFile;
	public static String saveDirectory;
	/**
	 * Evaluated once when the class loads, so every download in the same process reuses the same
	 * file name.
	 */
	public static String apkName = System.currentTimeMillis() + "update.apk";
	NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private AppBean appBean;
	/**
	 * Total size in bytes from the Content-Length header; it stays -1 when the response is not 200
	 * or the length is unknown, which leads to the failure message.
	 */
	private int fileLength = -1;

	private SegmentedDownloader downloadTask;

	/**
	 * Created while the service is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and every message below is handled there rather than on the worker
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The handler itself is passed in along with the URL, the target file and the
					// total length.
					downloadTask = new SegmentedDownloader(this, appBean.getDownloadUrl(), apkFile, fileLength, 5);
					downloadTask.start();
					break;
				case 1:
					// obj must be an Integer holding the bytes downloaded so far, because it is
					// measured against fileLength in the progress bar.
					int progress = (Integer) msg.obj;
					updateNotification(progress);
					break;
				case 2:
					// Id 1 is the same id that updateNotification posts under.
					notificationManager.cancel(1);
					installApk(apkFile);
					break;
				case 3:
					notificationManager.cancel(1);
					ToastUtils.showToast(getApplicationContext(), "下载失败");
					break;
				}
		};

	};

	public DownLoadService() {
		super("");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initSaveDirectory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread; the extras must carry a Serializable AppBean under the key
		// appbean.
		Bundle bundle = intent.getExtras();
		appBean = (AppBean) bundle.getSerializable("appbean");
		downloadApk();
	}

	/*
	 * 更新通知信息
	 */
	private void updateNotification(int currentSize) {
		if (appBean != null) {
			// Truncates to two decimals: 3,500,000 bytes is 3.3378 MB, times 100 gives 333.78, the
			// cast gives 333, and the result is shown as 3.33.
			double fileSizeMb = (int) (fileLength / 1024.0 / 1024.0 * 100) / 100.0;
			notificationBuilder.setSmallIcon(R.drawable.down_load, 0);
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.down_load));
			notificationBuilder.setTicker("开始下载");
			// Maximum and current are both byte counts, so the bar fills in proportion to the
			// bytes written.
			notificationBuilder.setProgress(fileLength, currentSize, false);
			notificationBuilder.setContentTitle(AppUtils.getAppName(this));
			double currentSizeMb = (int) (currentSize / 1024.0 / 1024.0 * 100) / 100.0;
			notificationBuilder.setContentText(currentSizeMb + "M" + " / " + fileSizeMb + "M");

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intentNotify = new Intent(this, MainActivity.class);
			PendingIntent intent = PendingIntent.getActivity(this, 0, intentNotify, 0);
			notificationBuilder.setContentIntent(intent);
			notificationManager.notify(1, notificationBuilder.build());
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent();
		// Needed because the activity is started from a service context, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		HttpURLConnection connection = null;
		RandomAccessFile file = null;
		try {
			connection = (HttpURLConnection) new URL(appBean.getDownloadUrl()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			// Only a 200 response sets the length; any other code leaves fileLength at -1.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileLength = connection.getContentLength();
			}
			if (fileLength > 0) {
				File dir = new File(saveDirectory);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				apkFile = new File(dir, apkName);
				// In rwd mode, content changes are written to the device synchronously.
				file = new RandomAccessFile(apkFile, "rwd");
				// Reserves the full size on disk before any data arrives. The file is closed again
				// in finally, so the downloader receives only the File.
				file.setLength(fileLength);
				handler.obtainMessage(0).sendToTarget();
			} else {
				handler.obtainMessage(3).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(3).sendToTarget();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 确定本地保存路径
	 */
	private void initSaveDirectory() {
		// Falls back to the app's internal files directory when external storage is not mounted;
		// both paths use the same ejianlian/app subpath.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejianlian/app/";
		} else {
			saveDirectory = getFilesDir().getAbsolutePath() + "/ejianlian/app/";
		}
	}
}
