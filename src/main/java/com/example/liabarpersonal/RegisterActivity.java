package com.example.liabarpersonal;

import android.app.Activity;
import android.os.Bundle;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
