// Stand-in for the navigation SDK's manager: initEngine reports a successful start and key check; not the real library.
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reports success at once and ignores activity and sdcardDir, unlike the SDK, which really
	 * starts its engine.
	 */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		listener.engineInitSuccess();
		authListener.onAuthResult(0, "");
	}
}
