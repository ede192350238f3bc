/*
 * Runs an update in steps. checkUpdateInfo asks the user. On yes, showDownloadDialog checks
 * storage, shows a progress dialog that cannot be cancelled and starts a worker thread. download
 * streams the file and posts progress through a main-looper Handler. The result is posted back to
 * the main thread, which dismisses the dialog and then either starts the installer or shows the
 * network failure toast. Because the dialogs need a window, mContext has to be an activity.
 */
package cn.elnetia.parkinglock.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the user to update; on yes downloads the apk with a progress dialog and hands it to the
 * installer.
 */
public class UpdateManager {
	private final Context mContext;
	/** the app's own download address, used when no URL is set */
	private String apkUrl = Constant.ROOT_PATH2 + "download/parkinglock.apk";
	/**
	 * Bound to the main looper, so posts from the worker thread always update the dialogs on the
	 * UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created for each download in showDownloadDialog and read by the progress and completion
	 * posts, so it is set before the thread starts.
	 */
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Has to be called before the user confirms, because the worker thread reads apkUrl when the
	 * download begins.
	 */
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有最新的软件包，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showDownloadDialog() {
		File dir = StorageUtils.getStoragePath(mContext);
		if (dir == null) {
			Toast.makeText(mContext, "您的SD卡以及内部存储空间不足！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is fixed and FileOutputStream truncates, so each download overwrites the
		// previous apk.
		final File apkFile = new File(dir, "parkinglock.apk");
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("软件版本更新");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		// Not cancelable: the user waits until the worker posts its result, and that post always
		// dismisses the dialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because Android refuses network I/O on the main thread.
				final boolean ok = download(apkFile);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (ok) {
							installApk(apkFile);
						} else {
							ToastUtils.displayFailureToast(mContext);
						}
					}
				});
			}
		}).start();
	}

	/** downloads apkUrl into the file, posting the percentage to the progress dialog */
	private boolean download(File apkFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Any status other than 200 counts as failure, before any file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length; progress is then never posted and the
			// bar stays at 0.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[8192];
				int count = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0) {
						// Multiplying as long avoids int overflow, since 30,000,000 bytes × 100
						// exceeds the int range. Example: 4,096 of 8,192 bytes gives 50.
						final int progress = (int) (count * 100L / length);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				// Runs even when a read or write throws; that IOException then reaches the catch,
				// which returns false and leaves a partial file behind.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because starting an activity from a context that is not an activity requires a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
