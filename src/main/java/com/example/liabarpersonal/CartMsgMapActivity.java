package com.example.liabarpersonal;

import android.app.Activity;
import android.os.Bundle;

/**
 * 报警位置地图界面
 */
public class CartMsgMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
