/*
 * Asks the server for the latest version with a POST and compares its versionCode with the
 * installed one. If the server's is newer, it marks MainActivity.instance and offers a download
 * dialog. The response handler runs on the main thread, so the dialog is shown straight from it.
 * The static isNotice flag limits the dialog to once per process, even across instances.
 */
package com.ralrabex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.example.liabarpersonal.MainActivity;
import com.example.liabarpersonal.R;
import com.ralrabex.common.util.Tools;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级：向服务器查询最新版本，有新版本时提示下载
 */
public class UpdateManager {
	// 每次运行只提示一次
	private static boolean isNotice = false;
	private Context mContext = null;

	public UpdateManager(Context context) {
		mContext = context;
	}

	// 查询最新版本
	public void getInputStream() {
		JSONObject versionJson = new JSONObject();
		try {
			versionJson.put("systemCode", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		// Only onSuccess is overridden, so a failed request shows nothing and leaves isUpdate
		// unchanged.
		post.post(Tools.getURL(versionJson, "app_version.do"),
				new ResponseResultHandler<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject resultJson = new JSONObject(t);
							// Needs flag "0" and a strictly greater versionCode: a server value of
							// 12 against an installed 11 counts, 11 against 11 does not.
							if (resultJson.getString("flag").equals("0")
									&& Integer.parseInt(resultJson.getString("versionCode")) > getVersionCode()) {
								if (MainActivity.instance != null) {
									// Set on every newer result, even after the dialog has already
									// been shown once.
									MainActivity.instance.isUpdate = true;
								}
								if (!isNotice) {
									isNotice = true;
									showNoticeDialog(resultJson.getString("versionName"),
											resultJson.getString("url"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 当前版本号
	private int getVersionCode() {
		// If the own package cannot be found, 0 is returned, so any positive server versionCode
		// counts as newer.
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 提示更新，确定后交给浏览器下载
	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.request_new_version_title) + " " + versionName)
				.setMessage(mContext.getString(R.string.sys_update_ts))
				.setPositiveButton(mContext.getString(R.string.sys_update_submit_title),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The download url is opened by whichever app handles ACTION_VIEW
								// for it; the negative button only dismisses.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								mContext.startActivity(intent);
							}
						})
				.setNegativeButton(mContext.getString(R.string.request_not_update_title), null)
				.show();
	}
}
