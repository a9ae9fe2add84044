/*
 * Downloads a new APK and launches the system installer. showDownloadDialog opens the URL in a
 * browser when external storage is not mounted. Otherwise it shows a progress dialog and starts a
 * background thread that streams the file into the app's external cache. The thread posts progress
 * and finish messages to a handler that moves the bar and starts installation, and a cancel flag
 * set by the dialog button stops the copy loop. With flag "1" the activity finishes when the
 * thread ends, and installation also finishes it, so the context must be an Activity.
 */
package com.obroro.zhipin.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obroro.zhipin.App;
import com.obroro.zhipin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("InflateParams")
public class UpdateManager {

	private Context mContext;
	private String newVersion;
	/**
	 * Compared with "1" after the download thread ends; only that value finishes the hosting
	 * activity.
	 */
	private String updateFlag;
	private String appurl;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private int progress;
	/**
	 * Set by the cancel button and checked after each chunk is written.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context, String flag) {
		this.mContext = context;
		this.updateFlag = flag;
	}

	public void showDownloadDialog(String newVersion, String URL) {
		this.newVersion = newVersion;
		this.appurl = URL;
		// Without mounted storage the URL is handed to the browser; if startActivity throws, for
		// example with no app to open it, a toast is shown instead.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				Toast.makeText(mContext, "SD卡不存在,直接浏览器下载更新", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse(appurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, "您的还没有安装任何浏览器，请安装浏览器再试！", Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		// Back cannot close the dialog, so only the cancel button stops the download, and it also
		// sets cancelUpdate.
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// mSavePath is set on the download thread and read later by installApk through
					// the handler.
					mSavePath = mContext.getExternalCacheDir() + "/download";
					URL url = new URL(appurl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File ApkFile = new File(mSavePath, "PT-CASH-" + newVersion
							+ ".apk");
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Progress is the percentage of bytes read, so 512000 of 1024000 gives 50.
						// It is posted before the end check, so the last value is sent too.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// read returns -1 at end of stream, which triggers the finish message and
						// installation. A cancel leaves the loop without that message, so nothing
						// is installed.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
			if ("1".equals(updateFlag)) {
				// Finishing has to run on the UI thread, so it is posted through App instead of
				// being called from the download thread.
				App.self().runOnUIThread(new Runnable() {
					@Override
					public void run() {
						((Activity) mContext).finish();
					}
				});
			}
		}
	};

	private String mSavePath;

	/**
	 * With no looper argument the handler binds to the thread that builds UpdateManager, and its
	 * messages update the progress bar and start installation there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		}
	};

	private void installApk() {
		// Rebuilds the same file name the download thread wrote; if the file is missing, nothing
		// happens.
		File apkfile = new File(mSavePath, "PT-CASH-" + newVersion + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		((Activity) mContext).finish();
	}
}
