package com.ralrabex.common.base;

import android.app.Activity;

/**
 * 主界面各Tab页面的基类
 */
public class BaseActivity extends Activity {
}
