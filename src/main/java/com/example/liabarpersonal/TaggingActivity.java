package com.example.liabarpersonal;

import android.os.Bundle;

import com.ralrabex.common.base.BaseActivity;

/**
 * 社区界面
 */
public class TaggingActivity extends BaseActivity {
	public static TaggingActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	// 按类型搜索周边：0 销售，1 维修，2 充电，3 其他
	public void searchButtonProcess(int type) {
	}
}
