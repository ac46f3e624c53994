/*
 * Compares the installed version code with one a server reports. When the server's is higher, it
 * offers a dialog that downloads the new APK in the background and opens the installer only if the
 * APK carries this app's package name and signatures. checkVersion stores its Context in a static
 * field that the response handler, dialogs and download task all read, so a later call replaces it
 * for pending work. flag decides whether an up-to-date result is also shown.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenrenor.mall.activity.BaseActivity;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.IOSDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTool {
	private static Context context;

	public void checkVersion(Context c, final boolean flag) {
		context = c;
		new HttpClient(c, new Handler() {
			public void handleMessage(Message msg) {
				final JSONObject jsonObject = (JSONObject) msg.obj;

				int mVersion = getAPPVersionCodeFromAPP(context);
				// msg.obj must be a JSONObject; a missing "_version" or "_message" throws
				// JSONException, caught below, so no dialog appears.
				try {
					// With 12 installed, a server value of 13 offers the update; a server value of
					// 12 or lower only reports up to date when flag is true.
					if (jsonObject.getInt("_version") > mVersion) {
						final IOSDialog dialog = new IOSDialog(context).builder();
						dialog.setTitle("提 示");
						dialog.setMsg(jsonObject.getString("_message"));
						// The positive button is labelled cancel and only dismisses; the negative
						// one, labelled confirm, starts the download.
						dialog.setPositiveButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismissDialog();
							}

						});
						dialog.setNegativeButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								mAsync task = new mAsync();
								try {
									task.execute(jsonObject.getString("_url"));
									// The progress shown here is dismissed in onPostExecute.
									if (context instanceof BaseActivity) {
										((BaseActivity) context).showProgress();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						if (flag) {
							final IOSDialog dialog = new IOSDialog(context).builder();
							dialog.setTitle("提 示");
							dialog.setMsg("版本已是最新版本");
							dialog.setPositiveButton("取消", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismissDialog();
								}

							});
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}).checVersion(1);
	}

	/**
	 * Returns this package's versionCode, or 0 if the package manager cannot find it.
	 */
	public static int getAPPVersionCodeFromAPP(Context ctx) {
		int currentVersionCode = 0;
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
			String appVersionName = info.versionName; // 版本名
			currentVersionCode = info.versionCode; // 版本号
			System.out.println(currentVersionCode + " " + appVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

	/**
	 * Downloads the APK off the main thread to ZSFMall/zsf.apk on external storage and hands its
	 * path to onPostExecute.
	 */
	private class mAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// 创建URL实例 下载apk
			URL url = null;
			OutputStream output = null;
			HttpURLConnection conn = null;
			// 设定存放路径
			String SDCard = Environment.getExternalStorageDirectory() + "";
			String path = "ZSFMall";
			String pathName = SDCard + "/" + path + "/" + "zsf.apk";
			File mfile = new File(pathName);
			try {
				url = new URL(params[0]);
				// 连接URL
				conn = (HttpURLConnection) url.openConnection();
				InputStream input = conn.getInputStream();// 获得URL的输入流
				// An old APK is deleted first; if that fails, the task returns "1" instead of a
				// path.
				if (mfile.exists() && !mfile.delete()) {
					System.out.println("exits");
					return "1";
				} else {
					String dirStr = SDCard + "/" + path;
					// 先创建一个文件夹
					File fileDir = new File(dirStr);
					fileDir.mkdir();
					mfile.createNewFile();
					output = new FileOutputStream(mfile);// 创建输出流

					// 读取URL内容
					byte[] buffer = new byte[1024 * 4];
					int len;
					while ((len = input.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
					output.flush();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
						System.out.println("success");
					} catch (IOException e) {
						System.out.println("fail");
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The path is returned even after an exception, so a missing or partial file reaches
			// onPostExecute, where the file and signature checks keep it from being installed.
			return mfile.getPath();
		}

		@Override
		protected void onPostExecute(String mfile) {
			File file = new File(mfile);
			if (file.isFile() && hasAppSignature(file)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			// Progress is dismissed whether or not the installer was started.
			if (context instanceof BaseActivity) {
				((BaseActivity) context).dismissProgress();
			}
		}

		/**
		 * True only when the archive parses, has signatures and names this app's package, and its
		 * signature array equals the installed one element by element, in order.
		 */
		private boolean hasAppSignature(File file) {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

}
