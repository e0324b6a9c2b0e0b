/*
 * Drives the system settings screen: one click listener routes each row to its own screen, and the
 * exit row asks for confirmation before logging out. loginType "1" in
 * RalrabexApplication.gAppContext changes three things. The bind button is relabelled and opens
 * BindMobileActivity instead of BindDevActivity, and personal details are blocked behind
 * Tools.showBindMobileDialog. The screen reads MainActivity.instance for the update badge and
 * finishes it on logout, so MainActivity must already exist. Every transition animation goes to
 * the hosting parent activity when there is one.
 */
package com.example.liabarpersonal;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;

/**
 * 系统设置
 * 
 */
public class SysSetActivity extends BaseActivity implements
		OnClickListener {
	private Resources re = null;// 资源文件对象
	private Button sys_personal_btn;
	private Button sys_bindDev_btn;
	private Button sys_editPass_btn;
	private Button sys_intelligent_btn;
	private Button sys_exit_btn = null;
	private LinearLayout sys_about_linear = null;// 关于我们
	/**
	 * Made visible only when MainActivity.instance.isUpdate is true; otherwise it keeps the
	 * visibility from the layout.
	 */
	private ImageView new_iv = null;// 版本更新图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_set);
		re = getResources();
		sys_personal_btn = (Button) findViewById(R.id.sys_personal_btn);
		sys_bindDev_btn = (Button) findViewById(R.id.sys_bindDev_btn);
		sys_editPass_btn = (Button) findViewById(R.id.sys_editPass_btn);
		sys_intelligent_btn = (Button) findViewById(R.id.sys_intelligent_btn);
		sys_exit_btn = (Button) findViewById(R.id.sys_exit_btn);
		sys_about_linear = (LinearLayout) findViewById(R.id.sys_about_linear);
		new_iv = (ImageView) findViewById(R.id.new_iv);
		// All six views share this activity's onClick, which tells them apart by view id.
		sys_exit_btn.setOnClickListener(this);
		sys_bindDev_btn.setOnClickListener(this);
		sys_personal_btn.setOnClickListener(this);
		sys_editPass_btn.setOnClickListener(this);
		sys_about_linear.setOnClickListener(this);
		sys_intelligent_btn.setOnClickListener(this);
		
		if(MainActivity.instance.isUpdate){//有新版本
			new_iv.setVisibility(View.VISIBLE);
		}
		
		// The same loginType test decides the label here and the target screen in onClick, so the
		// two stay consistent.
		if(RalrabexApplication.gAppContext.loginType.equals("1")){//该登录方式需绑定手机
			sys_bindDev_btn.setText(re.getString(R.string.sys_bind_mobile_title));
		}
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sys_personal_btn://个人资料设置
			// With loginType "1" the personal screen is not opened; the bind-mobile dialog is
			// shown instead.
			if(RalrabexApplication.gAppContext.loginType.equals("1")){
				Tools.showBindMobileDialog(SysSetActivity.this);
			}else{
				Intent detailIntent = new Intent(SysSetActivity.this,
						PersonalActivity.class);
				startActivity(detailIntent);
				// When this screen is hosted inside a parent activity, the parent applies the
				// animation; otherwise this activity does.
				if (getParent() != null) {
					getParent().overridePendingTransition(
							R.anim.slide_right_in,
							R.anim.slide_right_out);
				} else {
					overridePendingTransition(
							R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
			}	
			break;
		case R.id.sys_bindDev_btn://绑定设备或绑定手机
			Intent bindDevIntent = new Intent(SysSetActivity.this,
					BindDevActivity.class);
			// The default BindDevActivity intent is replaced, so loginType "1" always opens
			// BindMobileActivity.
			if(RalrabexApplication.gAppContext.loginType.equals("1")){
				bindDevIntent=new Intent(SysSetActivity.this,
						BindMobileActivity.class);
			}
			startActivity(bindDevIntent);
			if (getParent() != null) {
				getParent().overridePendingTransition(
						R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
			break;
		case R.id.sys_editPass_btn://修改密码
			Intent editIntent = new Intent(SysSetActivity.this,
					ModifyPassActivity.class);
			startActivity(editIntent);
			if (getParent() != null) {
				getParent().overridePendingTransition(
						R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
			break;
		case R.id.sys_intelligent_btn://手机控制
			Intent intelligentIntent = new Intent(SysSetActivity.this,
					MobileControlActivity.class);
			startActivity(intelligentIntent);
			if (getParent() != null) {
				getParent().overridePendingTransition(
						R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
			break;
		case R.id.sys_about_linear:// 关于我们
			Intent aboutIntent = new Intent(SysSetActivity.this,
					AboutActivity.class);
			startActivity(aboutIntent);
			if (getParent() != null) {
				getParent().overridePendingTransition(
						R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
			break;
		case R.id.sys_exit_btn:// 退出系统
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出系统确认提示框
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new Builder(SysSetActivity.this);
		builder.setTitle(re.getString(R.string.dialog_title));
		// Not cancelable, so the dialog closes only through its two buttons.
		builder.setCancelable(false);
		builder.setMessage(re
				.getString(R.string.dialog_exit_sys_ts));
		builder.setPositiveButton(
				re.getString(R.string.dialog_confirm_title),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Sets isLogin to '1' on every row of user_info, since the statement has
						// no WHERE clause.
						RalrabexApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'");
						// Stops JPush for the app context, so no push messages arrive after
						// logout.
						JPushInterface.stopPush(getApplicationContext());
						// The intent is built from MainActivity.instance before that activity is
						// finished; this activity then starts LoginActivity.
						Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
						MainActivity.instance.finish();
						startActivity(intent);
						if (getParent() != null) {
							getParent()
									.overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
						} else {
							overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					}
				});
		builder.setNegativeButton(
				re.getString(R.string.dialog_cancel_title),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves the login state unchanged.
						dialog.dismiss();
					}
				});
		Dialog exitDialog = builder.create();
		exitDialog.show();
	}

}
