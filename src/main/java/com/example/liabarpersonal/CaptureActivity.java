package com.example.liabarpersonal;

import android.app.Activity;
import android.os.Bundle;

/**
 * 扫描二维码界面
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
