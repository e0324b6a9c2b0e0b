// Stand-in for the key-check SDK's listener (result 0 means the key was accepted); not the real library.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int result, String msg);
}
