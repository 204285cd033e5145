/*
 * Offers an update to the version held in XmlParsing.versionHashMap and, once the user accepts,
 * downloads the file named there into FileOperate.SD_FOUR_PATH and hands it to the system package
 * installer. checkUpdate shows a confirm dialog, and its update button opens a progress dialog and
 * starts a background thread that streams the url into the file. That thread touches no views: it
 * posts DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAIL to mHandler, which updates the bar, closes the
 * dialog and then installs or shows a toast. progress, cancelUpdate and mSavePath are shared
 * between the thread and the handler.
 */
package com.torratia.fleethxt.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.trferpro.XmlParsing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and installs the new version that the last version reply (seq 125) named in
 * XmlParsing.versionHashMap (name, version, url).
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束
	/**
	 * Sent when opening, reading or writing the download throws; the handler closes the dialog and
	 * shows the request-failed toast.
	 */
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * Dialogs are built on this context, so it must be able to show windows, such as an activity.
	 */
	private Context mContext;
	/**
	 * Set by the download thread and read back by installApk to find the file; null until a
	 * download starts.
	 */
	private String mSavePath;
	/**
	 * Percent from 0 to 100, written just before each DOWNLOAD message; the handler shows the
	 * latest value, not one per message.
	 */
	private int progress;
	/**
	 * Checked before every read; once true it stays true, so a later download on this same
	 * instance stops before reading.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the looper of the thread that built this manager, so the view calls below run there
	 * and not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// installApk returns quietly if the file is missing.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				SuperApp.SingleToast(mContext, mContext.getString(R.string.request_fails),
						Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 检测软件更新
	public void checkUpdate() {
		showNoticeDialog();
	}

	// 显示软件更新对话框
	private void showNoticeDialog() {
		// The message ends with " V" and the version string, e.g. "... V2.1"; the later button has
		// no listener and just closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.soft_update_title))
				.setMessage(mContext.getString(R.string.soft_update_info) + " V"
						+ XmlParsing.versionHashMap.get("version"))
				.setPositiveButton(mContext.getString(R.string.soft_update_updatebtn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showDownloadDialog();
							}
						})
				.setNegativeButton(mContext.getString(R.string.soft_update_later), null)
				.show();
	}

	// 显示下载进度对话框
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.soft_updating)).setView(v)
				.setNegativeButton(mContext.getString(R.string.soft_update_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only raises the flag; the thread sees it after its current read
								// returns and then closes the connection in its finally block.
								cancelUpdate = true;
							}
						}).create();
		// Back cannot close it, so the cancel button is the only way to stop the download from
		// here.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// Started after the dialog exists, so the handler always finds mProgress and
		// mDownloadDialog set.
		new DownloadApkThread().start();
	}

	// 下载到 SD 卡的 Download 目录
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				mSavePath = FileOperate.SD_FOUR_PATH;
				URL url = new URL(XmlParsing.versionHashMap.get("url"));
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// -1 when the server sends no length; the download still completes but the bar
				// never moves.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				new File(mSavePath).mkdirs();
				fos = new FileOutputStream(new File(mSavePath,
						XmlParsing.versionHashMap.get("name")));
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				// The cancel check comes first, so no read happens after cancel; read returns -1
				// at end of stream.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					fos.write(buf, 0, numread);
					if (length > 0) {
						// With length 4096, after three 1024-byte reads count is 3072 and progress
						// is 75.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				}
				// Closed here so all bytes are on disk before the finish message starts the
				// installer.
				fos.close();
				is.close();
				// A canceled download leaves its partial file and sends no message.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	// 安装APK文件
	private void installApk() {
		// Same folder and name the thread wrote to.
		File apkfile = new File(mSavePath, XmlParsing.versionHashMap.get("name"));
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
