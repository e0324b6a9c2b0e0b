/*
 * Launch screen that either closes at once or decides where the app starts. When the activity was
 * only brought to the front of an existing task it finishes. Otherwise it marks the first run in
 * the local experience table, then waits 500 ms on a background thread, stops JPush and opens
 * LoginActivity. It opens MainActivity instead when isLogin finds a saved account, having first
 * loaded that account into the global app context.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.RalrabexApplication;

/**
 * 应用启动加载Activity
 * 
 */
public class LoadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		// An existing task brought forward already has its screens, so this splash is closed.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();    //已被带到前台时直接关闭
		} else {
			// The return value is unused; the call matters for setting gAppContext.isFirst and
			// updating the table.
			this.isFirstLogin(); //是否是第一次登陆
			new Thread() {
				public void run() {
					try {						
						// The delay runs off the UI thread, so the splash stays on screen without
						// blocking it.
						sleep(500);
						JPushInterface.stopPush(getApplicationContext());
						Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
						// isLogin fills gAppContext before MainActivity is started.
						if (isLogin()) {  //判断是否有可自动登陆账户，如果有登陆主界面
							 intent=new Intent(LoadActivity.this, MainActivity.class); 
						}
						startActivity(intent);
						// When hosted inside a parent activity, the transition is set on the
						// parent.
						if(getParent() != null) {  //切换动画
						    getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						} else {
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 判断后台是否有可自动登陆账户
	 * @return 有可自动登陆账户返回true，否则false
	 */
	public boolean isLogin() {
		// Skips the experience account and picks at most one row with isLogin '0' whose password
		// the user chose to save (isSavePass '0'), so the loop below runs at most once.
		String sql = "select * from user_info where username != '"+RalrabexApplication.experienceUser+"' and isLogin = '0' and isSavePass = '0' limit 1";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				RalrabexApplication.gAppContext.userId = cursor.getString(cursor.getColumnIndex("userId"));
				RalrabexApplication.gAppContext.username = cursor.getString(cursor.getColumnIndex("username"));
				RalrabexApplication.gAppContext.password = cursor.getString(cursor.getColumnIndex("password"));
				RalrabexApplication.gAppContext.loginType = cursor.getString(cursor.getColumnIndex("loginType"));
				RalrabexApplication.gAppContext.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
				RalrabexApplication.gAppContext.imei = cursor.getString(cursor.getColumnIndex("imei"));
				RalrabexApplication.gAppContext.isBound = cursor.getInt(cursor.getColumnIndex("isBound"));
				// Marks the session as restored from a saved account here, as opposed to one
				// entered through the login screen.
				RalrabexApplication.gAppContext.loginMode = "1";
			}
			if(!cursor.isClosed()) {
				cursor.close();
			}
			return true;
		}
		if(!cursor.isClosed()) {
			cursor.close();
		}
		return false;
	}
	
	/**
	 * 判断用户是否是第一次登陆
	 * @return 第一次登陆返回true，否则false.
	 */
	public boolean isFirstLogin() {
		// Matches only rows still marked '0'. The update below sets every row to '1', so this
		// returns true once and false on later launches.
		String sql = "select isFirst from experience where isFirst = '0'";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				RalrabexApplication.gAppContext.isFirst = cursor.getString(cursor.getColumnIndex("isFirst"));
			}
			if(!cursor.isClosed()) {
				cursor.close();
			}
			sql = "update experience set isFirst='1'";
			RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
			return true;
		}
		if(!cursor.isClosed()) {
			cursor.close();
		}
		return false;
	}
	
	/**
	 * Keeps JPush informed of this activity's pause and resume.
	 */
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
