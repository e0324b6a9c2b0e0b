/*
 * Runs the app's main screen: a TabHost whose set of tabs is rebuilt for each page, a left sliding
 * menu that picks the page, and one row of bottom buttons per page that picks the tab. onCreate
 * loads the stored user if needed, then either logs in over HTTP or resumes push and registers the
 * username as the push alias, and builds the default page with InitJiankong. The current selection
 * is kept in fields (upPage, up_menu_*, jiankong_up_btn, up_bottomMenu_drawableId), so every
 * selection change restores the old item from them before highlighting the new one. Push payloads
 * enter through HandlerMsg, which flags unread alarms through fireHandler, while a successful
 * alias registration starts a thread that reports push status to the server until isPushNotices is
 * set.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.jpush.ExampleUtil;
import com.ralrabex.slidingmenu.lib.SlidingMenu;
import com.ralrabex.update.UpdateManager;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor", "HandlerLeak","SimpleDateFormat" })
public class MainActivity extends TabActivity implements View.OnClickListener {
	// Set as the last step of onCreate, so it stays null until the activity is fully built;
	// HandlerMsg passes it to Tools.Vibrate.
	public static MainActivity instance = null;
	private CustomProgressDialog dialog = null;
	public Display display = null;
	private Resources re = null;
	private SlidingMenu slidingMenu = null;
	private TabHost tabHost = null;
	public FrameLayout main_frameLayout = null;
	public RelativeLayout top_main_relative = null;

	// The bottom row that is shown now; SetBottomMenu hides it and takes its place, so it must
	// always point at the visible row.
	private LinearLayout displayLinear = null;
	private LinearLayout jiankong_bottom_linear = null;
	private LinearLayout guanli_bottom_linear = null;
	private LinearLayout bottomLinear = null;
	private LinearLayout shequ_bottom_linear = null;

	// jiankong tab
	private Button top_msg_btn = null;
	private Button jiankong_btn1 = null;
	private Button jiankong_btn2 = null;
	private Button jiankong_btn3 = null;
	// Holds whichever bottom button is highlighted in any of the three rows, not only the jiankong
	// row; the Init methods and click handlers reassign it.
	private Button jiankong_up_btn = null;

	// left menu
	private ImageView left_menu_iv1 = null;
	private ImageView left_menu_iv2 = null;
	private ImageView left_menu_iv3 = null;
	private ImageView left_menu_iv4 = null;
	private ImageView left_menu_iv6 = null;
	private ImageView up_menu_iv = null;
	private TextView left_menu_tv1 = null;
	private TextView left_menu_tv2 = null;
	private TextView left_menu_tv3 = null;
	private TextView left_menu_tv4 = null;
	private TextView left_menu_tv6 = null;
	private TextView user_tv = null;
	private TextView top_title_tv = null;
	public AsyncImageView main_head_iv = null;

	private TextView up_menu_tv = null;
	// The unselected icon of the left menu item that is selected now, put back on that item when
	// another item is chosen.
	private int up_menu_drawableId = 0;
	// The unselected icon of jiankong_up_btn, put back when another bottom button is highlighted.
	private int up_bottomMenu_drawableId = 0;

	private LinearLayout left_menu_linear1 = null;
	private LinearLayout left_menu_linear2 = null;
	private LinearLayout left_menu_linear3 = null;
	private LinearLayout left_menu_linear4 = null;
	private LinearLayout left_menu_linear6 = null;
	// Together with up_menu_iv and up_menu_tv, these fields mark the selected left menu item so
	// LeftMenuClick can undo its highlight.
	private LinearLayout up_menu_linear = null;

	private Button top_menu_btn = null;
	// Current page: 0 jiankong, 1 guanli, 2 shequ, 3 bind device, 5 settings. It starts at 0 to
	// match the page onCreate builds, so choosing item 1 right after start does not rebuild the
	// tabs.
	public int upPage = 0;
	public boolean isUpdate = false;
	// SetMainPage replaces this with a four-element all-true array on every page change.
	public boolean[] isRefresh = { true, true, true, true, true, true, true,
			true };

	private Button guanli_btn1 = null;
	private Button guanli_btn2 = null;
	private Button guanli_btn3 = null;
	private Button guanli_btn4 = null;
	private Button shequ_btn1 = null;
	private Button shequ_btn2 = null;
	private Button shequ_btn3 = null;
	private Button shequ_btn4 = null;

	private UpdateManager update = null;
	private JSONObject bodyJson = null;

	/*** jpush param ****/
	public volatile boolean isPushNotices = false;

	// One-shot switch: when true, toLogin shows a progress dialog and clears it.
	public boolean isReLogin = false;
	// Only read when guanli_btn4 is clicked, to decide whether the plain menu button icon comes
	// back.
	public boolean isRefreshMsg = false;
	// Set when an alarm arrives while the alarm tab is not on screen; it selects the dot icons for
	// left menu item 2.
	public boolean isRefreshAlarmMsg = false;

	// All three callbacks are empty, so the outcome of the navigation engine start is not acted
	// on.
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Starts the navigation engine with the SD card directory; the auth result callback is
		// empty too.
		BaiduNaviManager.getInstance().initEngine(MainActivity.this,
				Tools.getSdcardDir(), mNaviEngineInitListener,//
				new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int result, String key) {

					}
				});
		// The app context fields must be non-null here because equals is called on them; if either
		// is empty the first logged-in row of the local database fills them before InitSlidingMenu
		// shows the username.
		if (RalrabexApplication.gAppContext.userId.equals("")
				|| RalrabexApplication.gAppContext.username.equals("")) {
			this.SelectUserInfo();
		}

		display = this.getWindowManager().getDefaultDisplay();
		re = getResources();
		main_frameLayout = (FrameLayout) findViewById(R.id.main_frameLayout);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		top_main_relative = (RelativeLayout) findViewById(R.id.top_main_relative);

		top_title_tv = (TextView) findViewById(R.id.top_title_tv);

		top_menu_btn = (Button) findViewById(R.id.top_menu_btn);
		top_msg_btn = (Button) findViewById(R.id.top_msg_btn);

		top_menu_btn.setOnClickListener(this);
		top_msg_btn.setOnClickListener(this);

		bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
		jiankong_bottom_linear = (LinearLayout) findViewById(R.id.jiankong_bottom_linear);
		guanli_bottom_linear = (LinearLayout) findViewById(R.id.guanli_bottom_linear);
		shequ_bottom_linear = (LinearLayout) findViewById(R.id.shequ_bottom_linear);
		// The jiankong row is shown first, so the first SetBottomMenu call hides it.
		displayLinear = jiankong_bottom_linear;

		// jiankong menu
		jiankong_btn1 = (Button) findViewById(R.id.jiankong_btn1);
		jiankong_btn2 = (Button) findViewById(R.id.jiankong_btn2);
		jiankong_btn3 = (Button) findViewById(R.id.jiankong_btn3);
		// Assigned before InitJiankong so its BottomMenuClick(jiankong_btn1, ...) sees the button
		// already selected and skips the restore step, which would otherwise run while
		// up_bottomMenu_drawableId is still 0.
		jiankong_up_btn = jiankong_btn1;
		jiankong_btn1.setOnClickListener(this);
		jiankong_btn2.setOnClickListener(this);
		jiankong_btn3.setOnClickListener(this);

		// guanli menu
		guanli_btn1 = (Button) findViewById(R.id.guanli_btn1);
		guanli_btn2 = (Button) findViewById(R.id.guanli_btn2);
		guanli_btn3 = (Button) findViewById(R.id.guanli_btn3);
		guanli_btn4 = (Button) findViewById(R.id.guanli_btn4);
		guanli_btn1.setOnClickListener(this);
		guanli_btn2.setOnClickListener(this);
		guanli_btn3.setOnClickListener(this);
		guanli_btn4.setOnClickListener(this);

		// shequ menu
		shequ_btn1 = (Button) findViewById(R.id.shequ_btn1);
		shequ_btn2 = (Button) findViewById(R.id.shequ_btn2);
		shequ_btn3 = (Button) findViewById(R.id.shequ_btn3);
		shequ_btn4 = (Button) findViewById(R.id.shequ_btn4);
		shequ_btn1.setOnClickListener(this);
		shequ_btn2.setOnClickListener(this);
		shequ_btn3.setOnClickListener(this);
		shequ_btn4.setOnClickListener(this);

		// loginMode "1" logs in over HTTP and resumes push only after a successful reply;
		// otherwise push is resumed now when loginType is "0".
		if (RalrabexApplication.gAppContext.loginMode.equals("1")) {
			this.toLogin();
		} else {
			if (RalrabexApplication.gAppContext.loginType.equals("0")) {
				// jpush
				JPushInterface.resumePush(getApplicationContext());
				setJPushAlias(RalrabexApplication.gAppContext.username);
			}
		}

		// Must run before any left menu click or SetMainPage call, since both use slidingMenu and
		// the up_menu_* fields it fills.
		this.InitSlidingMenu();
		this.InitJiankong();

		update = new UpdateManager(MainActivity.this);

		instance = this;
	}

	public void InitSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setMenu(R.layout.left_menu);
		// Same touch mode that SetMainPage uses for pages 0 and 2, matching the jiankong page
		// built next.
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setBackgroundResource(R.drawable.img_frame_background);
		slidingMenu.attachToActivity(this, 1);

		user_tv = (TextView) slidingMenu.findViewById(R.id.user_tv);

		main_head_iv = (AsyncImageView) slidingMenu
				.findViewById(R.id.main_head_iv);
		main_head_iv.picId = R.drawable.user;
		main_head_iv.setUrl(RalrabexApplication.gAppContext.imgUrl);

		left_menu_linear1 = (LinearLayout) slidingMenu
				.findViewById(R.id.left_menu_linear1);
		left_menu_linear2 = (LinearLayout) slidingMenu
				.findViewById(R.id.left_menu_linear2);
		left_menu_linear3 = (LinearLayout) slidingMenu
				.findViewById(R.id.left_menu_linear3);
		left_menu_linear4 = (LinearLayout) slidingMenu
				.findViewById(R.id.left_menu_linear4);
		left_menu_linear6 = (LinearLayout) slidingMenu
				.findViewById(R.id.left_menu_linear6);
		left_menu_iv1 = (ImageView) slidingMenu.findViewById(R.id.left_menu_iv1);
		left_menu_tv1 = (TextView) slidingMenu.findViewById(R.id.left_menu_tv1);
		left_menu_iv2 = (ImageView) slidingMenu.findViewById(R.id.left_menu_iv2);
		left_menu_tv2 = (TextView) slidingMenu.findViewById(R.id.left_menu_tv2);
		left_menu_iv3 = (ImageView) slidingMenu.findViewById(R.id.left_menu_iv3);
		left_menu_tv3 = (TextView) slidingMenu.findViewById(R.id.left_menu_tv3);
		left_menu_iv4 = (ImageView) slidingMenu.findViewById(R.id.left_menu_iv4);
		left_menu_tv4 = (TextView) slidingMenu.findViewById(R.id.left_menu_tv4);
		left_menu_iv6 = (ImageView) slidingMenu.findViewById(R.id.left_menu_iv6);
		left_menu_tv6 = (TextView) slidingMenu.findViewById(R.id.left_menu_tv6);

		// Item 1 starts selected to match the jiankong page, so its unselected icon is stored for
		// restoring later.
		up_menu_drawableId = R.drawable.side_nav_1;

		// init selected item
		up_menu_linear = left_menu_linear1;
		up_menu_iv = left_menu_iv1;
		up_menu_tv = left_menu_tv1;

		left_menu_linear1.setOnClickListener(this);
		left_menu_linear2.setOnClickListener(this);
		left_menu_linear3.setOnClickListener(this);
		left_menu_linear4.setOnClickListener(this);
		left_menu_linear6.setOnClickListener(this);

		user_tv.setText(RalrabexApplication.gAppContext.username);
	}

	// 首页
	public void InitJiankong() {
		// When called from SetMainPage after another page, jiankong_up_btn still points at that
		// page's button, so BottomMenuClick puts that button's plain icon back, highlights
		// jiankong_btn1 and selects tab 0. The two assignments after it repeat that state so it is
		// right even when BottomMenuClick skipped everything because the button was already
		// selected.
		BottomMenuClick(jiankong_btn1, R.drawable.bottom_shishi_gl,
				R.drawable.bottom_shishi, 0);

		jiankong_up_btn = jiankong_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_shishi;
		top_title_tv.setText(re.getString(R.string.main_jiankong_title));

		// Tabs are added in the order 0 real, 1 history, 2 enclosure, matching the type values
		// onClick passes for jiankong_btn1 to jiankong_btn3. The tags are reused by every page,
		// which works because SetMainPage clears all tabs first.
		Intent realIntent = new Intent(this, MonitorRealActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(realIntent));

		Intent historyIntent = new Intent(this, MonitorBackActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(historyIntent));

		Intent enclosureIntent = new Intent(this, EnclosureActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(enclosureIntent));
	}

	// 车辆管理
	public void InitGuanli() {
		// Highlights guanli_btn1 and makes it the selected button the same way InitJiankong does
		// for its row.
		BottomMenuClick(guanli_btn1, R.drawable.bottom_wode_gl,
				R.drawable.bottom_wode, 0);

		jiankong_up_btn = guanli_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_wode;
		top_title_tv.setText(re.getString(R.string.main_guanli_title));

		// Tab indices 0 to 3 match the types of guanli_btn1 to guanli_btn4; index 3 hosts
		// CartMsgActivity, the tab that HandlerMsg and fireHandler test with upPage == 1 and
		// current tab 3.
		Intent listIntent = new Intent(this, CartListActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(listIntent));

		Intent attentionIntent = new Intent(this, CartAttentionActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(attentionIntent));

		Intent shareIntent = new Intent(this, CartShareActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(shareIntent));

		Intent msgIntent = new Intent(this, CartMsgActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("")
				.setContent(msgIntent));
	}

	// 绑定设备
	public void InitBindDev() {
		// Adds a single tab and leaves the bottom button state as it was, since SetMainPage hides
		// the whole bottom bar for type 3.
		top_title_tv.setText(re.getString(R.string.bind_dev_title));

		Intent bindIntent = new Intent(this, BindDevActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(bindIntent));
	}

	// 社区
	public void InitShequ() {
		// Highlights shequ_btn3, not shequ_btn1. There is a single tab; the shequ buttons never
		// switch tabs but hand their type to TaggingActivity through ShequBottomMenuClick.
		BottomMenuClick(shequ_btn3, R.drawable.bottom_xiaoshou_gl,
				R.drawable.bottom_xiaoshou, 0);

		jiankong_up_btn = shequ_btn3;
		up_bottomMenu_drawableId = R.drawable.bottom_xiaoshou;
		top_title_tv.setText(re.getString(R.string.main_shequ_title));

		Intent taggingIntent = new Intent(this, TaggingActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(taggingIntent));
	}

	// 系统设置
	public void InitSysSet() {
		// Single tab for page type 5; the bottom bar is hidden for it.
		top_title_tv.setText(re.getString(R.string.action_settings));

		Intent setIntent = new Intent(this, SysSetActivity.class);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(setIntent));
	}

	// 打开主页
	public void SetMainPage(int type) {
		// Rebuilds only when the page changes. Example: on page 0, choosing left item 2 (type 1)
		// clears the tabs, sets touch mode 1, keeps the bottom bar visible, runs InitGuanli, swaps
		// in the guanli row, sets upPage to 1 and then toggles the menu. A type with no case, such
		// as 4, clears the tabs and updates upPage without adding any tab.
		if (upPage != type) {
			// Cleared first because every Init method adds tabs under the same tags.
			tabHost.clearAllTabs();

			if (type == 0 || type == 2) {
				slidingMenu.setTouchModeAbove(0);
			} else {
				slidingMenu.setTouchModeAbove(1);
			}

			// Only pages 0 to 2 have a bottom row; bind device and settings hide the bar.
			if (type == 0 || type == 1 || type == 2) {
				bottomLinear.setVisibility(View.VISIBLE);
			} else {
				bottomLinear.setVisibility(View.GONE);
			}

			switch (type) {
			case 0:
				this.InitJiankong();
				this.SetBottomMenu(jiankong_bottom_linear);
				break;
			case 1:
				this.InitGuanli();
				this.SetBottomMenu(guanli_bottom_linear);
				break;
			case 2:
				this.InitShequ();
				this.SetBottomMenu(shequ_bottom_linear);
				break;
			case 3:
				this.InitBindDev();
				break;
			case 5:
				this.InitSysSet();
				break;
			}
			upPage = type;
			// Each page change asks all tabs to refresh again.
			isRefresh = new boolean[] { true, true, true, true };
		}
		// Runs whether or not the page changed; the callers are left menu clicks.
		slidingMenu.toggle();
	}

	// sideId_gl is the highlighted icon for the chosen item, sideId its plain icon kept for
	// restoring, and type the page passed to SetMainPage.
	public void LeftMenuClick(LinearLayout menu_linear, ImageView menu_iv,
			TextView menu_tv, int sideId_gl, int sideId, int type) {
		if (menu_linear != up_menu_linear) {
			up_menu_linear.setBackgroundResource(R.color.transparent);
			menu_linear.setBackgroundResource(R.drawable.left_menu_gl);

			// Leaving item 2 while an alarm is unread gives it the plain dot icon instead of its
			// stored icon, so the unread mark survives the change of selection.
			if (up_menu_iv == left_menu_iv2 && isRefreshAlarmMsg) {
				up_menu_iv.setImageResource(R.drawable.side_nav_2_dot);
			} else {
				up_menu_iv.setImageResource(up_menu_drawableId);
			}
			up_menu_tv.setTextColor(re.getColor(R.color.white));
			menu_tv.setTextColor(re.getColor(R.color.left_menu_bgcolor));
			menu_iv.setImageResource(sideId_gl);

			up_menu_linear = menu_linear;
			up_menu_iv = menu_iv;
			up_menu_tv = menu_tv;
			// Stored now so the next selection change can restore this item's plain icon.
			up_menu_drawableId = sideId;

			this.SetMainPage(type);
		} else {
			// Choosing the item that is already selected only toggles the menu and keeps the page.
			slidingMenu.toggle();
		}
	}

	// Does nothing, not even a tab switch, when menu_btn is already highlighted; type is the tab
	// index to show.
	public void BottomMenuClick(Button menu_btn, int sideId_gl, int sideId,
			int type) {
		if (jiankong_up_btn != menu_btn) {
			// Type 1 places the icon above the button text, as in setButtonDrawable.
			setButtonDrawable(jiankong_up_btn, up_bottomMenu_drawableId, 1);
			jiankong_up_btn.setTextColor(re
					.getColor(R.color.tabhost_btn_color));

			setButtonDrawable(menu_btn, sideId_gl, 1);
			menu_btn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));

			up_bottomMenu_drawableId = sideId;
			jiankong_up_btn = menu_btn;

			tabHost.setCurrentTab(type);
		}
	}

	// If linear is already the shown row it is hidden and shown again, so it ends visible.
	public void SetBottomMenu(LinearLayout linear) {
		displayLinear.setVisibility(View.GONE);
		linear.setVisibility(View.VISIBLE);
		displayLinear = linear;
	}

	@Override
	public void onClick(View view) {
		// Bottom buttons and left menu items share this listener and are told apart by view id.
		switch (view.getId()) {
		case R.id.top_menu_btn:
			slidingMenu.toggle();
			break;
		case R.id.jiankong_btn1:
			this.BottomMenuClick(jiankong_btn1, R.drawable.bottom_shishi_gl,
					R.drawable.bottom_shishi, 0);
			break;
		case R.id.jiankong_btn2:
			this.BottomMenuClick(jiankong_btn2, R.drawable.bottom_lishi_gl,
					R.drawable.bottom_lishi, 1);
			break;
		case R.id.jiankong_btn3:
			this.BottomMenuClick(jiankong_btn3, R.drawable.bottom_weilan_gl,
					R.drawable.bottom_weilan, 2);
			break;
		case R.id.guanli_btn1:
			this.BottomMenuClick(guanli_btn1, R.drawable.bottom_wode_gl,
					R.drawable.bottom_wode, 0);
			break;
		case R.id.guanli_btn2:
			this.BottomMenuClick(guanli_btn2, R.drawable.bottom_guanzhu_gl,
					R.drawable.bottom_guanzhu, 1);
			break;
		case R.id.guanli_btn3:
			this.BottomMenuClick(guanli_btn3, R.drawable.bottom_fenxiang_gl,
					R.drawable.bottom_fenxiang, 2);
			break;
		case R.id.guanli_btn4:
			// 消息提示
			if (isRefreshAlarmMsg) {
				// Opening the alarm tab turns left item 2 from its dot icon to its plain
				// highlighted icon and, when isRefreshMsg is false, puts the plain menu button
				// back.
				left_menu_iv2.setImageResource(R.drawable.side_nav_2_gl);
			}
			if (isRefreshAlarmMsg && !isRefreshMsg) {
				top_menu_btn.setBackgroundResource(R.drawable.menu_ganggang);
			}
			this.BottomMenuClick(guanli_btn4, R.drawable.bottom_gaojing_gl,
					R.drawable.bottom_gaojing, 3);
			break;
		// The shequ buttons go through ShequBottomMenuClick, which forwards the type to
		// TaggingActivity instead of switching tabs.
		case R.id.shequ_btn3:
			this.ShequBottomMenuClick(shequ_btn3,
					R.drawable.bottom_xiaoshou_gl,
					R.drawable.bottom_xiaoshou, 0);
			break;
		case R.id.shequ_btn2:
			this.ShequBottomMenuClick(shequ_btn2,
					R.drawable.bottom_weixiu_gl,
					R.drawable.bottom_weixiu, 1);
			break;
		case R.id.shequ_btn1:
			this.ShequBottomMenuClick(shequ_btn1,
					R.drawable.bottom_chongdian_gl,
					R.drawable.bottom_chongdian, 2);
			break;
		case R.id.shequ_btn4:
			this.ShequBottomMenuClick(shequ_btn4,
					R.drawable.bottom_pcs_gl,
					R.drawable.bottom_pcs, 3);
			break;
		case R.id.left_menu_linear1:
			this.LeftMenuClick(left_menu_linear1, left_menu_iv1, left_menu_tv1,
					R.drawable.side_nav_1_gl, R.drawable.side_nav_1, 0);
			break;
		case R.id.left_menu_linear2:
			// With an unread alarm, item 2 is highlighted with its dot variant; either way its
			// stored plain icon is side_nav_2.
			if (isRefreshAlarmMsg) {
				this.LeftMenuClick(left_menu_linear2, left_menu_iv2,
						left_menu_tv2, R.drawable.side_nav_2_dot_gl,
						R.drawable.side_nav_2, 1);
			} else {
				this.LeftMenuClick(left_menu_linear2, left_menu_iv2,
						left_menu_tv2, R.drawable.side_nav_2_gl,
						R.drawable.side_nav_2, 1);
			}

			break;
		// The type values map items to pages: item 4 to 3 (bind device), item 3 to 2 (shequ), item
		// 6 to 5 (settings).
		case R.id.left_menu_linear4:
			this.LeftMenuClick(left_menu_linear4, left_menu_iv4, left_menu_tv4,
					R.drawable.side_nav_4_gl, R.drawable.side_nav_4, 3);
			break;		
		case R.id.left_menu_linear3:
			this.LeftMenuClick(left_menu_linear3, left_menu_iv3, left_menu_tv3,
					R.drawable.side_nav_4_gl, R.drawable.side_nav_4, 2);
			break;
		case R.id.left_menu_linear6:
			this.LeftMenuClick(left_menu_linear6, left_menu_iv6, left_menu_tv6,
					R.drawable.side_nav_9_gl, R.drawable.side_nav_9, 5);
			break;
		}
	}

	// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
	// first; type 0 puts the icon left of the text, 1 above it, and any other value changes
	// nothing.
	public void setButtonDrawable(Button btn, int drawable, int type) {
		Drawable cellDrawable = getResources().getDrawable(drawable);
		cellDrawable.setBounds(0, 0, cellDrawable.getMinimumWidth(),
				cellDrawable.getMinimumHeight());
		if (type == 0) {
			btn.setCompoundDrawables(cellDrawable, null, null, null);
		} else if (type == 1) {
			btn.setCompoundDrawables(null, cellDrawable, null, null);
		}
	}
	
	public void ShequBottomMenuClick(Button menu_btn, int sideId_gl, int sideId,
			int type) {
		
		// Unlike BottomMenuClick there is no same-button check: clicking the highlighted button
		// restores its plain icon and then highlights it again, so it ends highlighted, and the
		// type is still forwarded.
		setButtonDrawable(jiankong_up_btn, up_bottomMenu_drawableId, 1);
		jiankong_up_btn.setTextColor(re.getColor(R.color.tabhost_btn_color));

		setButtonDrawable(menu_btn, sideId_gl, 1);
		menu_btn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));

		up_bottomMenu_drawableId = sideId;
		jiankong_up_btn = menu_btn;

		// The forward only happens while TaggingActivity has set its static instance.
		if(TaggingActivity.instance != null){
			TaggingActivity.instance.searchButtonProcess(type);
		}

	}

	/**
	 * 数据库操作
	 ****/
	public void SelectUserInfo() {
		// Copies the first user_info row with isLogin '0' into the app context; with no such row
		// the fields keep their values.
		Cursor user_cursor = null;
		String sql = "select * from user_info where isLogin = '0' limit 1";
		user_cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(
				sql);
		// With limit 1 the loop body runs at most once.
		if (user_cursor != null && user_cursor.getCount() > 0) {
			while (user_cursor.moveToNext()) {
				RalrabexApplication.gAppContext.userId = user_cursor
						.getString(user_cursor.getColumnIndex("userId"));
				RalrabexApplication.gAppContext.username = user_cursor
						.getString(user_cursor.getColumnIndex("username"));
				RalrabexApplication.gAppContext.password = user_cursor
						.getString(user_cursor.getColumnIndex("password"));
				RalrabexApplication.gAppContext.loginType = user_cursor
						.getString(user_cursor.getColumnIndex("loginType"));
				RalrabexApplication.gAppContext.imgUrl = user_cursor
						.getString(user_cursor.getColumnIndex("imgUrl"));
				RalrabexApplication.gAppContext.imei = user_cursor
						.getString(user_cursor.getColumnIndex("imei"));
				RalrabexApplication.gAppContext.isBound = user_cursor
						.getInt(user_cursor.getColumnIndex("isBound"));
			}
		}
		// The cursor is closed here whether or not a row was read.
		if (user_cursor != null && !user_cursor.isClosed()) {
			user_cursor.close();
		}

	}

	// Only code 6002 is handled: if connected, the same tags are sent again after 60,000 ms
	// through mHandler with MSG_SET_TAGS; other codes are ignored.
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
	
				break;
			case 6002:
				// retry in one minute
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;
			default:

			}
		}

	};

	// Message codes for mHandler; they let the first alias request and delayed retries share one
	// path.
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	// On code 0 the server is told about push registration unless that already succeeded; code
	// 6002 retries the alias after a minute while connected, and each retry uses this same
	// callback, so retries go on until another code comes back or the device is offline.
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				if (!isPushNotices) {
					NoticeServerJPush();
				}

				break;
			case 6002:
				// retry in one minute
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:

			}
		}

	};
	// Created at field initialization, on the thread that builds the activity; it reissues alias
	// and tag requests to JPush with their matching callbacks.
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:

				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null,mAliasCallback);
				break;

			case MSG_SET_TAGS:

				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};

	// An empty string is ignored, while a null one would throw. A payload without a "type" key
	// throws JSONException, which is caught and printed.
	public void HandlerMsg(String msgStr) {
		if (msgStr.length() > 0) {
			try {
				bodyJson = new JSONObject(msgStr);
				// Type "0" alarms always vibrate and ring. If the alarm tab of the guanli page is
				// on screen the list refreshes directly; otherwise the unread icons are posted
				// through fireHandler and the unread flag is set.
				if (bodyJson.getString("type").equals("0")) {
					// 报警信息
					Tools.Vibrate(instance);
					Tools.SoundRing();
					if (upPage == 1 && tabHost.getCurrentTab() == 3) {
						if(CartMsgActivity.instance != null){
							CartMsgActivity.instance.AlarmMsgOnRefresh();
						}
					} else {
						// 顶部左方按钮
						fireHandler.sendEmptyMessage(0);
						// Read later by the left menu and guanli_btn4 handlers to choose dot or
						// plain icons.
						isRefreshAlarmMsg = true;
					}

				} else if (bodyJson.getString("type").equals("1")) {
					// 系统信息
				} else if (bodyJson.getString("type").equals("3")) {
					// 失效信息
					fireHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Marks an unread alarm for what 0 and calls toLogin again for what 5; what 1 and 3 change
	// nothing.
	@SuppressLint("HandlerLeak")
	private Handler fireHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On page 1 item 2 is the selected left item, so it gets the highlighted dot icon; on
			// other pages it gets the plain dot icon.
			if (msg.what == 0) {
				top_menu_btn.setBackgroundResource(R.drawable.menu_ganggang_dot);
				if(upPage == 1){
					left_menu_iv2.setImageResource(R.drawable.side_nav_2_dot_gl);
				}else{
					left_menu_iv2.setImageResource(R.drawable.side_nav_2_dot);
				}
				// Equivalent to not viewing tab 3 of page 1, so the alarm button gets a dot only
				// when its tab is not on screen.
				if ((upPage == 1 && tabHost.getCurrentTab() != 3) || upPage != 1) {
					setButtonDrawable(guanli_btn4,R.drawable.bottom_gaojing_dot, 1);
				}
			} else if (msg.what == 1) {
			} else if (msg.what == 3) {
			} else if (msg.what == 5) {
				// Reached through the 8,000 ms delay toLogin sets after a failed request, so
				// failed logins keep retrying.
				toLogin();
			}
		}
	};

	/* Http Start */
	private void setJPushAlias(String alias) {
		// Sends the first alias request through mHandler, the same path the retries use.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	// A background thread calls RequestJPush every 8 seconds until isPushNotices is true, which a
	// "0" flag reply or onDestroy sets.
	public void NoticeServerJPush() {

		new Thread() {

			public void run() {
				while (!isPushNotices) {
					try {
						RequestJPush();
						sleep(8000);
					} catch (InterruptedException exception) {
						// An interrupt is only printed; the loop goes on while the flag is false.
						exception.printStackTrace();
					}

				}
			}
		}.start();
	}

	public void RequestJPush() {
		// Without a network nothing is sent this round; the polling loop tries again 8 seconds
		// later.
		if (Tools.isNetwork2(MainActivity.this)) {
			JSONObject registration_jsonparam = new JSONObject();
			try {
				registration_jsonparam.put("userId", RalrabexApplication.gAppContext.userId);
				registration_jsonparam.put("mobile",
						RalrabexApplication.gAppContext.username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost MyModel = new HttpRequestHandlerPost();
			MyModel.post(
					Tools.getURL(registration_jsonparam, "user_isPush.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String rootObject) {
							super.onSuccess(rootObject);

							try {
								JSONObject jsonObject = new JSONObject(
										rootObject);
								String result_cord = jsonObject
										.getString("flag");
								// Only flag "0" ends the polling; other replies and failures leave
								// it running.
								if (result_cord.equals("0")) {
									isPushNotices = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);

						}
					});
		}
	}

	// Without a network nothing is sent and no retry is scheduled. The reply is handled by flag:
	// "0" refreshes image and binding state and resumes push, "1" shows a dialog that logs the
	// user out, other flags do nothing, and a failure schedules another attempt 8 seconds later
	// through fireHandler.
	public void toLogin() {
		if (Tools.isNetwork(MainActivity.this)) {
			if (isReLogin) {
				dialog = Tools.cereateProgressDialog(MainActivity.this,
						re.getString(R.string.login_request_title), 1);
				dialog.show();
				isReLogin = false;
			}

			JSONObject login_jsonparam = new JSONObject();

			// Credentials missing from the app context are reloaded from the local database before
			// the request is built.
			if (RalrabexApplication.gAppContext.username.equals("")
					|| RalrabexApplication.gAppContext.password.equals("")) {
				this.SelectUserInfo();
			}
			try {
				login_jsonparam.put("mobile",
						RalrabexApplication.gAppContext.username);
				login_jsonparam.put("pwd",
						RalrabexApplication.gAppContext.password);
				login_jsonparam.put("systemCode", "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost MyModel = new HttpRequestHandlerPost();
			MyModel.post(Tools.getURL2(login_jsonparam, "user/login.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String rootObject) {
							super.onSuccess(rootObject);
							// The progress dialog exists only if isReLogin was set, so both reply
							// paths check for null.
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject jsonObject = new JSONObject(
										rootObject);
								String result_cord = jsonObject
										.getString("flag");
								if (result_cord.equals("0")) {
									RalrabexApplication.gAppContext.imgUrl = jsonObject
											.getString("imgUrl");
									RalrabexApplication.gAppContext.isBound = Integer
											.parseInt(jsonObject
													.getString("isBound"));

									// Apostrophes in imgUrl are doubled so the value fits inside
									// the quoted SQL literal.
									RalrabexApplication.gAppContext.getmDBHelper().execSql("update user_info set imgUrl='"+ RalrabexApplication.gAppContext.imgUrl.replace("'", "''") + "',isBound="+ RalrabexApplication.gAppContext.isBound);
									
									main_head_iv
											.setUrl(RalrabexApplication.gAppContext.imgUrl);

									// jpush
									if (RalrabexApplication.gAppContext.loginType
											.equals("0")) {
										JPushInterface
												.resumePush(getApplicationContext());
										setJPushAlias(RalrabexApplication.gAppContext.username);
									}
								} else if (result_cord.equals("1")) {// 密码已修改
									// The dialog cannot be cancelled, so the user can only
									// confirm, which marks the stored user as logged out and opens
									// LoginActivity.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MainActivity.this);

									builder.setTitle("下线通知");

									builder.setCancelable(false);
									builder.setMessage("您的账户密码已修改，请重新登录 ！");
									builder.setNegativeButton(
											re.getString(R.string.dialog_confirm_title),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// 标记为未登录
													RalrabexApplication.gAppContext
															.getmDBHelper()
															.execSql("update user_info set isLogin='1'");

													// 跳转到登陆界面
													Intent intent = new Intent(
															MainActivity.this,
															LoginActivity.class);
													// The activity is finished before LoginActivity
													// starts, and the slide animation goes to the parent
													// activity when this one is embedded.
													MainActivity.this.finish();
													MainActivity.this
															.startActivity(intent);
													// 动画
													if (getParent() != null) {
														getParent()
																.overridePendingTransition(
																		R.anim.slide_left_in,
																		R.anim.slide_left_out);
													} else {
														MainActivity.this
																.overridePendingTransition(
																		R.anim.slide_left_in,
																		R.anim.slide_left_out);
													}

												}
											});
									Dialog noticeDialog = builder.create();
									noticeDialog.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							if (dialog != null) {
								dialog.cancel();
							}
							fireHandler.sendEmptyMessageDelayed(5, 8000);

						}
					});

		}

	}

	/* Http End */

	/**
	 * 版本升级
	 */
	public void isUpdateSys() {
		// Hands the update check to UpdateManager; onResume calls it every time the screen comes
		// back.
		update.getInputStream();
	}

	// Back sends a Home intent instead of finishing, so the activity and its tabs stay alive.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			isBack = true;
		}
		// isBack = true 表示当前事件已经完美解决了，无需再向其他view层传递，具体细节应该查阅 Android事件分发机制
		// isBack = false 表示：我这没有处理完，需要传递给其他view 来继续处理
		return isBack;

	}

	@Override
	public void onResume() {
		super.onResume();
		// The update check runs on every resume, not only the first.
		isUpdateSys();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the push-registration loop, and keeps the alias reset below from starting it again.
		isPushNotices = true;
		// jpush
		setJPushAlias("");
		JPushInterface.stopPush(getApplicationContext());
	}

}
