/*
 * Shows an update prompt, downloads the new APK on a background thread and opens the system
 * installer when it finishes. doNewVersionUpdate reads the static fields downFlag, downloadUrl and
 * verDesc. downFlag "2" makes both dialogs uncancellable, and "1" adds a dismiss button. The
 * worker thread reports progress and outcome to a main-thread Handler through message codes, and
 * the shared down flag lets the cancel button stop the copy loop.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.LoginActivity;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUpdateUtil {

	public static String downFlag = "";
	public static String downloadUrl = "";
	public static String verDesc = "";
	static File cacheFile;
	/**
	 * Set true when the download begins and false by the cancel button; the copy loop checks it
	 * after each read, and afterwards it decides between installing and cleaning up.
	 */
	static boolean down = false;

	/**
	 * 提示下载新版本
	 */
	public static void doNewVersionUpdate(final Context mContext) {
		LogUtils.d("doNewVersionUpdate");
		final com.albeza.shop_library.dialog.CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitles("发现新版本").setMessage(verDesc);
		dialog.setPositiveButton("立即体验", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downFile(mContext);
			}
		});
		// Any other downFlag value leaves the dialog cancellable but without an ignore button.
		if("2".equals(downFlag)){//强更
			dialog.setCancelable(false);
		}else if("1".equals(downFlag)){//提示更新
			dialog.setNegativeButton("忽略",null);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private static void downFile(final Context mContext){
		down = true;
		View view = View.inflate(mContext, R.layout.app_update, null);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		final TextView tv_progress = (TextView)view.findViewById(R.id.tv_progress);
		final com.albeza.shop_library.dialog.CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitles("发现新版本").setMessage(verDesc).setView(view);
		if("2".equals(downFlag)){//强更
			dialog.setCancelable(false);
		}else if("1".equals(downFlag)){//提示更新
			dialog.setNegativeButton(mContext.getResources().getString(R.string.cancel),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					down = false;
				}
			});
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

        //处理下载进度与结果
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://更新进度
					int pro = (int)msg.obj;
					progress.setProgress(pro);
					tv_progress.setText(pro+"%");
					break;
				case 1://下载完成
					dialog.dismiss();
					String type = "application/vnd.android.package-archive";
					Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data;
					if(Build.VERSION.SDK_INT >=24) {
						// 7.0 及以上需通过 FileProvider 共享文件
						data = FileProvider.getUriForFile(mContext,mContext.getPackageName()+".fileprovider",cacheFile);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
						data = Uri.fromFile(cacheFile);
					}
					intent.setDataAndType(data, type);
					mContext.startActivity(intent);
					// On a forced update started from the login screen, the user data is wiped and
					// the process ends right after the installer is launched.
					if(mContext instanceof LoginActivity && "2".equals(downFlag)){
						UserData.removeUserInfo();
						android.os.Process.killProcess(android.os.Process.myPid()); 
						  System.exit(0);
						((Activity) mContext).finish();
					}
					break;
				case 2:
					dialog.dismiss();
					ABFileUtil.deleteFile(cacheFile);//删除下载文件
					break;
				default:
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					Response response = OkHttpClientManager.getAsyn(downloadUrl, downloadUrl);
					// contentLength is -1 when the server sends no length; progress is then never
					// reported.
					long length = response.body().contentLength();
					is = response.body().byteStream();
					if (is != null) {
						// From 7.0 the installer reads the file through the FileProvider, so it stays
						// in the app's own cache, where no other app can replace it.
						if (Build.VERSION.SDK_INT < 24 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							cacheFile = new File(ABFileUtil.SD_CARD_PATH + File.separator + "albeza"
									+ File.separator + "albeza.apk");
						} else {
							cacheFile = new File(StorageUtils.getCacheDirectory(MyApplication.getInstance(), false)
									.getPath(), "albeza.apk");
						}
						if (!cacheFile.getParentFile().exists()) {
							cacheFile.getParentFile().mkdirs();
						}
						// An APK left from an earlier run is deleted so the write starts from an
						// empty file.
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
						cacheFile.createNewFile();
						fileOutputStream = new FileOutputStream(cacheFile);
						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						// 取消下载时 down 为 false，停止写入
						while ((ch = is.read(buf)) != -1 && down) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// For example, 524288 of 1048576 bytes gives 100*524288/1048576 =
								// 50; multiplying first keeps integer division from truncating to
								// 0.
								int progress = (int) (100 * count / length);
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = progress;
								handler.sendMessage(message);
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// A cancel leaves down false, so the partly written file is deleted through
					// message 2 instead of being installed.
					if (down) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Any I/O failure also goes through message 2, which closes the dialog and
					// deletes the file.
					handler.sendEmptyMessage(2);
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

}
