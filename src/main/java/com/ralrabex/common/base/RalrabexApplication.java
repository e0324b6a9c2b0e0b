/*
 * Application subclass that holds the logged-in session as public fields and owns the single
 * DBHelper; onCreate publishes the instance in gAppContext, and other code reaches both through
 * it.
 */
package com.ralrabex.common.base;

import android.app.Application;

import com.ralrabex.common.db.DBHelper;

/**
 * 全局Application：保存当前登录会话和本地数据库
 */
public class RalrabexApplication extends Application {
	/**
	 * Null until the application's onCreate has run.
	 */
	public static RalrabexApplication gAppContext = null;
	// 体验账号
	public static String experienceUser = "13800000000";

	public String userId = "";
	public String username = "";
	public String password = "";
	// 0 手机账户登录，1 设备(IMEI)登录
	public String loginType = "";
	// 0 登录界面登录，1 后台自动登录
	public String loginMode = "";
	public String imgUrl = "";
	public String imei = "";
	public String isFirst = "";
	public int isBound = 0;

	private DBHelper mDBHelper = null;

	@Override
	public void onCreate() {
		super.onCreate();
		gAppContext = this;
		mDBHelper = new DBHelper(this);
	}

	public DBHelper getmDBHelper() {
		return mDBHelper;
	}
}
