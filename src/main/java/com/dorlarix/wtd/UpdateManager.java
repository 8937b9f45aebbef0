/*
 * Compares a VersionInfo's version code with the installed one and, when it is newer, asks the
 * user to update. Accepting opens a non-cancelable progress dialog and starts DownloadThread.
 * DownloadThread writes the file into the app's external files directory and posts DOWNLOAD
 * progress to mHandler, plus DOWNLOAD_FINISH unless cancelled. The handler moves the progress bar
 * and, at the end, closes the dialog and starts the installer on apkFile. mContext must be able to
 * show dialogs, since checkUpdate builds them directly.
 */
package com.dorlarix.wtd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorlarix.wtd.entity.VersionInfo;
import com.dorlarix.wtd.util.Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: offers a newer version than the installed one, downloads its file with a progress
 * dialog and hands it to the package installer.
 */
public class UpdateManager {

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the dialog's cancel button sets it on the main thread while DownloadThread
	 * reads it on every loop pass.
	 */
	private volatile boolean cancelUpdate = false;
	private File apkFile;

	/**
	 * Bound to the main looper, so progress updates and the install run on the UI thread even
	 * though the download thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD) {
				mProgress.setProgress(msg.arg1);
			} else if (msg.what == DOWNLOAD_FINISH) {
				mDownloadDialog.dismiss();
				installApk();
			}
		}
	};

	public UpdateManager(Context context, VersionInfo info) {
		mContext = context;
	}

	/** True when the reply's version code is above the installed one. */
	public boolean isUpdate(VersionInfo info) {
		// A reply code of 12 against an installed 11 offers the update; equal codes do not.
		return info.getVersion_code() > Util.getCurrVersionCode(mContext);
	}

	public void checkUpdate(final VersionInfo info) {
		if (!isUpdate(info)) {
			return;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_tip)
				.setMessage(mContext.getString(R.string.update_instruction, info.getVersion_name()))
				.setPositiveButton(R.string.now_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(info.getDownload_url());
					}
				}).setNegativeButton(R.string.cancel_update, null).show();
	}

	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_tip).setView(v)
				.setNegativeButton(R.string.cancel_update_tip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				}).setCancelable(false).show();
		new DownloadThread(url).start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// apkFile is assigned by DownloadThread before DOWNLOAD_FINISH is posted, so here it names
		// the finished file.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	private class DownloadThread extends Thread {
		private String url;

		DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// When the server sends no length this is -1, and the posted progress then stays
				// at 0.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				// The file name is the URL's last path segment; e.g. a URL ending in /app-2.apk
				// saves app-2.apk.
				apkFile = new File(mContext.getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				// The loop ends when read() returns -1 at end of stream or when the user cancels;
				// the flag is checked before each read.
				for (int n; !cancelUpdate && (n = is.read(buf)) > 0;) {
					fos.write(buf, 0, n);
					count += n;
					// Long arithmetic avoids int overflow: 524288 bytes of 2097152 gives 524288 ×
					// 100 / 2097152 = 25 percent.
					mHandler.obtainMessage(DOWNLOAD, length > 0 ? (int) (count * 100L / length) : 0, 0).sendToTarget();
				}
				fos.close();
				is.close();
				// A cancelled download keeps its partial file and is never installed.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// After a normal run these repeat the earlier closes; on the exception path they
				// release the streams.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
