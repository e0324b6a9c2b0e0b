/*
 * Builds and shows popup windows over other screens: a dropdown list under a button for picking a
 * device status, alarm type or device, a share-by-mobile panel, geofence device binding and
 * add/edit/delete forms, and avatar-source and full-size photo overlays. Each pop method inflates
 * its own layout, wires its listeners, then replaces the shared mPopWindow field, so every
 * listener dismisses whichever window was created last. Nothing is returned; selections and form
 * values are written into fields of other activities reached through their static instance fields,
 * and those activities' methods do the actual requests. Several methods set a host isPop flag
 * before showing and clear it in the dismiss listener, so a second call returns early while a
 * window is open. Screen sizes come from MainActivity.instance.display.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.widgets.AsyncImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods use the Context passed in to them (kept in mContext), never this Activity's own
 * context.
 */
public class PopMenuActivity extends Activity{
	/**
	 * Holds the window from the most recent pop call; listeners read this field when clicked, not
	 * when they were created.
	 */
	public PopupWindow mPopWindow = null;
	/**
	 * Set by popMenu, popShareMenu, popAddDevMenu and popEncMenu but not by the two photo methods;
	 * setButtonDrawable reads it, so popMenu must have run before it.
	 */
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private View layout = null;
	
	private LinearLayout share_menu_linear = null;
	private EditText share_mobile_et = null;
	private TextView shareTitleTv = null;
	private Button share_cancel_btn = null;
	private Button share_confirm_btn = null;
	
	// 跟踪导航item菜单
	private ArrayAdapter<String> arrayAdapter = null;
	private ListView mListView = null;// 导航item列表
	/**
	 * Maps a list position to a device status code: position 0 gives -1, position 3 gives 2. The
	 * clicked row index is used directly, so this array needs at least as many entries as
	 * array_dev_status.
	 */
	private int[] status = {-1,0,1,2};//对应设备状态码
	/**
	 * Same position-to-code mapping for array_alarm_type rows, e.g. row 4 gives code 3.
	 */
	private int[] alarms = {-1,0,1,2,3,4,5,6};//对应alarm警报字符码
	// 设备状态导航
	private String statusStr = "";// 保存选择后的设备状态名称
	/**
	 * Read by the item click handler; when true a click only dismisses the window. popMenu sets it
	 * to false for menu types 3 to 5 and leaves it unchanged for types 0 to 2.
	 */
	private boolean isNull = false;
	/**
	 * Scratch value for save validation, holding first the trimmed fence name and then the trimmed
	 * radius.
	 */
	private String vStr = "";//检查输入信息
	
	//围栏
	private EditText encNameEt = null;//保存围栏名称
	private EditText encBjEt = null;//限制添加的输入框
	private CheckBox encArriveCb = null;//进入围栏复选框
	private CheckBox encLeaveCb = null;//离开围栏复选框
	private CheckBox encStatusCb = null;//围栏标识复选框
	/**
	 * Filled only when popEncMenu opens in edit mode; the save and delete handlers read it later
	 * for fenceId and name.
	 */
	private JSONObject detailJson = null;
	/**
	 * Parts of the stored "radius|lat|lng" string from edit mode; save reuses parts 1 and 2 so an
	 * edit keeps the old centre.
	 */
	private String []latlngs = null;
	
	//卡片头像控件
	private LinearLayout head_linear = null;
	private RelativeLayout headMainLinear = null;//主要布局，点击此布局隐藏菜单
	private Button head_cancel_btn = null;
	private Button head_photo_btn = null;
	private Button head_native_btn = null;
	
	// 显示大图头像
	private LinearLayout maxHeadMainLinear = null;
	private AsyncImageView maxFaceImg = null;
	
	/**
	 * menuType picks the list and the field written on click: 0 device status for
	 * CartListActivity, 1 for CartAttentionActivity, 2 alarm type for CartMsgActivity, 3 and 4 a
	 * device id for CartMsgActivity and CartShareActivity using CartListActivity's device list, 5
	 * a device id from MobileControlActivity's list. Any other value keeps the previous
	 * arrayAdapter, which is null on first use.
	 */
	public void popMenu(final Button button, Context context, final int menuType) {
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_menu, null);
		
		mListView = (ListView)layout.findViewById(R.id.aListView);// 设备名称列表
		
		if(menuType == 0 || menuType == 1)
		{
			arrayAdapter = new ArrayAdapter<String>(context,R.layout.pop_menu_item,R.id.menuTv,
					context.getApplicationContext().getResources().getStringArray(R.array.array_dev_status));
			
		}else if(menuType == 2){
			
			arrayAdapter = new ArrayAdapter<String>(context,R.layout.pop_menu_item,R.id.menuTv,
					context.getApplicationContext().getResources().getStringArray(R.array.array_alarm_type));
		}else if(menuType == 3 || menuType == 4){
			
			// If the shared device names are not loaded yet, it sets isDialog, asks
			// CartListActivity to request the list and returns without showing a window.
			if(CartListActivity.instance.devStrs == null)
			{
				// 设备列表没有则初始化
				CartListActivity.instance.isDialog = true;
				CartListActivity.instance.RequestDevList();
				return;
			}
			
			//从CartListActivity共享数据
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item,R.id.menuTv,
					CartListActivity.instance.devStrs);
			isNull = false;
			
		}else if(menuType == 5){
			
			//获取车辆数据
			if(MobileControlActivity.instance.devStrs == null)
			{
				// 设备列表没有则初始化
				MobileControlActivity.instance.RequestDevList();
				// Type 5 also returns without showing when MobileControlActivity has no device
				// names, but sets no isDialog flag before the request.
				return;
			}
			
			//从MobileControlActivity共享数据
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item,R.id.menuTv,
					MobileControlActivity.instance.devStrs);
			isNull = false;
		}
		
		// The clicked position indexes both the shown text and the status, alarms or devIds
		// arrays, so those arrays must stay parallel to the adapter's list.
		mListView.setAdapter(arrayAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				
				if(!isNull){
					statusStr = mListView.getItemAtPosition(index).toString();//获取选择的设备状态名称
					button.setText(statusStr);
	
					if(menuType == 0 && CartListActivity.instance != null)//PS：加if句防null
					{
						CartListActivity.instance.status = status[index];//退给主activity以便请求列表数据
					}else if(menuType == 1 && CartAttentionActivity.instance != null){
						
						CartAttentionActivity.instance.status = status[index];
					}else if(menuType == 2 && CartMsgActivity.instance != null){
						
						CartMsgActivity.instance.alarmType = alarms[index];
					}else if(menuType == 3 && CartMsgActivity.instance != null){
						
						// Types 3 and 4 take ids from CartListActivity.devIds because the names
						// shown came from CartListActivity.devStrs, whatever activity receives the
						// id.
						CartMsgActivity.instance.devId = CartListActivity.instance.devIds[index];
					}else if(menuType == 4 && CartShareActivity.instance != null){
						
						CartShareActivity.instance.devId = CartListActivity.instance.devIds[index];
					}else if(menuType == 5 && MobileControlActivity.instance != null){
						
						MobileControlActivity.instance.devId = MobileControlActivity.instance.devIds[index];
					}
				}
				
				// Dismissing runs the dismiss listener below, which restores the button's arrow
				// and background.
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(button.getWidth());
		// Height below is one button height per row, capped at 3/7 of screen height with integer
		// division done first: 10 rows of 48 px on a 1280 px screen give 480, under the cap
		// 1280/7*3 = 546, so 480 is used; 15 rows give 720 and are capped at 546.
		mPopWindow.setFocusable(true);
		//列表高度最多为屏幕高度的3/7
		if(button.getHeight() * arrayAdapter.getCount() > MainActivity.instance.display.getHeight()/7*3)
			mPopWindow.setHeight(MainActivity.instance.display.getHeight()/7*3);
		else
			mPopWindow.setHeight(button.getHeight()* arrayAdapter.getCount());
		// Set on every call, before the window is shown.
		mPopWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_list_bg));

		mPopWindow.setAnimationStyle(R.style.popup_menu);
		
		// 设置弹出位置
		int xPos = 0;
		int yPos = 0;
		int[] location = new int[2];
		button.getLocationOnScreen(location);
		yPos = location[1] + button.getHeight();
		// Centres the popup under the button; since its width equals the button's width here, the
		// offset is 0 and x is the button's left edge, while y is the button's bottom edge.
		xPos = location[0] - (mPopWindow.getWidth() - button.getWidth()) / 2;
		mPopWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				
				// Dismiss swaps the arrow back to xia and the normal background, undoing the shang
				// arrow and search_bg2 set just before showing.
				setButtonDrawable(button, R.drawable.xia);
				button.setBackgroundResource(R.drawable.status_bg);
			}
		});
		
		setButtonDrawable(button, R.drawable.shang);
		button.setBackgroundResource(R.drawable.search_bg2);
		// With TOP | LEFT gravity, xPos and yPos act as screen coordinates from the top-left
		// corner, matching getLocationOnScreen.
		mPopWindow.showAtLocation(button, Gravity.TOP | Gravity.LEFT, xPos, yPos);
	}
	
	/**修改Button的compoundDrawable
	 * 
	 * @param btn
	 * @param drawableId
	 */
	public void setButtonDrawable(final Button btn, int drawableId)
	{
		// Uses mContext, so it depends on popMenu having stored a context first.
		Drawable drawable = mContext.getResources().getDrawable(drawableId);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		// Puts the drawable in the right-hand slot and clears the other three.
		btn.setCompoundDrawables(null, null, drawable, null);
	}
	
	/**分享弹出菜单
	 * 
	 * @param view
	 * @param context
	 * @param type
	 */
	public void popShareMenu(View view, final Context context, final String devId, final int type)
	{
		// type 0 is card sharing and type 1 goods selling; only type 0 is guarded by
		// CartListActivity.isPop against opening twice.
		if(type == 0 && CartListActivity.instance.isPop)
		{
			return;
		}
		
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.cart_share_menu, null);
		
		share_menu_linear = (LinearLayout)layout.findViewById(R.id.share_menu_linear);
		share_mobile_et = (EditText)layout.findViewById(R.id.share_mobile_et);
		shareTitleTv = (TextView)layout.findViewById(R.id.shareTitleTv);
		share_cancel_btn = (Button)layout.findViewById(R.id.share_cancel_btn);
		share_confirm_btn = (Button)layout.findViewById(R.id.share_confirm_btn);
		
		if(type == 0)
		{
			shareTitleTv.setText(context.getString(R.string.share_title));
			share_confirm_btn.setText(context.getString(R.string.share_submit_title));
		}else if(type == 1)
		{
			shareTitleTv.setText(context.getString(R.string.goods_sell_title));
			share_confirm_btn.setText(context.getString(R.string.goods_item_sell));
		}
		
		ViewGroup.LayoutParams layoutParam = share_menu_linear.getLayoutParams();
		// The panel is 3/4 of screen width, e.g. 1080 / 4 * 3 = 810 px, while the window itself
		// fills the screen.
		layoutParam.width = MainActivity.instance.display.getWidth()/4*3;
		share_menu_linear.setLayoutParams(layoutParam);
		
		share_cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		share_confirm_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				//分享
				if(Tools.isMobile(share_mobile_et.getText().toString()))
				{
					if(type == 0)
					{
						if(share_mobile_et.getText().toString().equals(RalrabexApplication.gAppContext.username))
						{
							Tools.showToast(context, context.getString(R.string.share_card_ts));
						}else
						{
							CartListActivity.instance.AddShare(devId, share_mobile_et.getText().toString(), mPopWindow);
						}
					}
					
				}else{
					
					Tools.showToast(context, context.getString(R.string.share_mobile_ts));
				}
				
			}
		});
		
		// Full-screen window shown centred; the visible panel is the narrower share_menu_linear
		// inside it.
		mPopWindow = new PopupWindow(layout);
		
		// 设置主目录界面的大小
		mPopWindow.setWidth(MainActivity.instance.display.getWidth());
		mPopWindow.setFocusable(true);
		mPopWindow.setHeight(MainActivity.instance.display.getHeight());
		mPopWindow.setAnimationStyle(R.style.popup_window);
		
		mPopWindow.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				//改变分享菜单是否点击的标志，可以点击展示分享菜单
				if(type == 0)
				{
					CartListActivity.instance.isPop = false;
				}
				
			}
			
		});
		
		// Flag set before showing and cleared in the dismiss listener, so every way of closing
		// reopens access.
		if(type == 0)
		{
			//改变分享菜单是否点击的标志，不可点击分享菜单
			CartListActivity.instance.isPop = true;
		}
		
		mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
	}
	
	/**添加电子围栏设备选择
	 * 
	 * @param view
	 * @param context
	 */
	public void popAddDevMenu(View view,final Context context)
	{
		// Returns early while EnclosureActivity already has a window open, which popEncMenu also
		// checks.
		if(EnclosureActivity.instance.isPop)
		{
			return;
		}
		
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.enc_add_menu, null);
		
		// The list uses EnclosureActivity's own adapter, so the device list and selection state
		// live in that activity.
		ListView encAddList = (ListView)layout.findViewById(R.id.encAddList);//可添加设备列表
		LinearLayout enc_menu_linear = (LinearLayout)layout.findViewById(R.id.enc_menu_linear);//围栏添加菜单布局
		Button enc_confirm_btn = (Button)layout.findViewById(R.id.enc_confirm_btn);//围栏添加确定
		Button end_cancel_btn = (Button)layout.findViewById(R.id.end_cancel_btn);//围栏添加取消
		
		//获取设备集合
		encAddList.setAdapter(EnclosureActivity.instance.adapter);
		//设置菜单布局大小
		ViewGroup.LayoutParams layoutParam = enc_menu_linear.getLayoutParams();
		// Panel is 3/4 of screen width and 3/5 of height, e.g. 1920 / 5 * 3 = 1152 px tall.
		layoutParam.width = MainActivity.instance.display.getWidth()/4*3;
		layoutParam.height = MainActivity.instance.display.getHeight()/5*3;
		enc_menu_linear.setLayoutParams(layoutParam);
		
		// Checks run in order: an empty items list, then SetControlDevStr fills devCount and
		// devId, then zero devCount, then an empty devId; only when all pass is the window
		// dismissed, clearing isPop, and the "add" request started.
		enc_confirm_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
					//确定绑定设备
					if(EnclosureActivity.instance.items.size() == 0)
					{
						Tools.showToast(mContext, context.getString(R.string.dev_null_title));
					}else{
						
						//设置选择的设备id
						EnclosureActivity.instance.SetControlDevStr();
						if(EnclosureActivity.instance.devCount == 0)
						{
							Tools.showToast(mContext, mContext.getString(R.string.enclosure_bind_card_ts));
						}else if(EnclosureActivity.instance.devId.equals(""))
						{
							Tools.showToast(mContext, mContext.getString(R.string.enclosure_choice_card_ts));
						}else{
							
							if(mPopWindow != null)
								mPopWindow.dismiss();
							EnclosureActivity.instance.BindingOrDelete(0,0, "add");
						}
					}
			}
		});
		
		end_cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(MainActivity.instance.display.getWidth());
		mPopWindow.setFocusable(true);
		mPopWindow.setHeight(MainActivity.instance.display.getHeight());
		mPopWindow.setAnimationStyle(R.style.popup_window);
		
		mPopWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss() {
				
				EnclosureActivity.instance.isPop = false;
			}
		});
		
		EnclosureActivity.instance.isPop = true;
		mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	
	/**新增或修改电子围栏
	 * 
	 * @param view
	 * @param context
	 * @param type：0新增，1修改
	 * @param groupPosition:修改用于区分条目
	 */
	public void popEncMenu(View view,final Context context, final int type,int groupPosition)
	{
		// type 0 adds a fence at the map marker; type 1 edits the groups entry at groupPosition,
		// which is ignored for type 0.
		if(EnclosureActivity.instance.isPop)
		{
			//判断是否已经弹出了布局
			return;
		}
		
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.enc_addorupdate_menu, null);
		
		Button enc_save_btn = (Button)layout.findViewById(R.id.enc_save_btn);
		Button enc_del_btn = (Button)layout.findViewById(R.id.enc_del_btn);
		Button enc_cancel_btn = (Button)layout.findViewById(R.id.enc_cancel_btn);
		encNameEt = (EditText)layout.findViewById(R.id.encNameEt);
		encBjEt = (EditText)layout.findViewById(R.id.encBjEt);
		encArriveCb = (CheckBox)layout.findViewById(R.id.encArriveCb);
		encLeaveCb = (CheckBox)layout.findViewById(R.id.encLeaveCb);
		encStatusCb = (CheckBox)layout.findViewById(R.id.encStatusCb);
		
		if(type == 1)
		{
			//更新 先获取修改的条目信息显示
			try {
				detailJson = EnclosureActivity.instance.groups.get(groupPosition);
				encNameEt.setText(detailJson.getString("name"));
				// split takes a regex, so the pipe is escaped: "500|22.5|113.9" gives ["500",
				// "22.5", "113.9"] and the radius 500 fills the input.
				latlngs = detailJson.getString("latlng").split("\\|");
				//latlng格式：半径|纬度|经度
				encBjEt.setText(latlngs[0]);
				
				if(!detailJson.getString("alarmType").equals(""))
				{
					String []alarmType = detailJson.getString("alarmType").split(",");
					// Two parts tick both boxes, a single "1" only leave, a single "2" only
					// arrive; any other single value leaves both boxes as the layout set them.
					if(alarmType.length == 2)
					{
						encArriveCb.setChecked(true);//进入围栏
						encLeaveCb.setChecked(true);//离开围栏
					}else if(alarmType.length == 1 && alarmType[0].equals("1"))
					{
						encLeaveCb.setChecked(true);//离开围栏
						encArriveCb.setChecked(false);
					}else if(alarmType.length == 1 && alarmType[0].equals("2"))
					{
						encLeaveCb.setChecked(false);
						encArriveCb.setChecked(true);//进入围栏
					}
				}else{
					
					encLeaveCb.setChecked(false);
					encArriveCb.setChecked(false);
					
				}
				
				// Only "0" unticks the enabled box; any other value ticks it.
				if(detailJson.getString("status").equals("0"))//停用
				{
					encStatusCb.setChecked(false);
				}else{
					
					encStatusCb.setChecked(true);
				}
				
				
			} catch (JSONException e1) {
				
				// On a JSONException, fields already filled stay and the rest keep layout
				// defaults.
				e1.printStackTrace();
			}
		}
		
		enc_save_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//保存
				vStr = encNameEt.getText().toString().trim();
				// Name must be 1 to 8 characters after trimming.
				if(vStr.length() == 0)
				{
					Tools.showToast(context, context.getString(R.string.enclosure_add_name_ts1));
				}else if(vStr.length() >8)
				{
					Tools.showToast(context, context.getString(R.string.enclosure_add_name_ts2));
				}else{
					
					vStr = encBjEt.getText().toString().trim();
					if(vStr.length() == 0)
					{
						Tools.showToast(context, context.getString(R.string.enclosure_add_radius_ts1));
					}else if(vStr.length() > 1 && vStr.substring(0, 1).equals("0"))
					{
						Tools.showToast(context, context.getString(R.string.enclosure_add_radius_ts2));
					}else if(Integer.parseInt(vStr) < 10 || Integer.parseInt(vStr) > 2000){
						
						Tools.showToast(context, context.getString(R.string.enclosure_add_radius_ts3));
					}else{
						
						//提交数据 先设置默认值
						try {
							// Defaults are reset on every save so values from an earlier save
							// don't carry over into this request.
							EnclosureActivity.instance.alarmType = "";
							EnclosureActivity.instance.status = "0";
							EnclosureActivity.instance.fenceId = "";
							EnclosureActivity.instance.encName = encNameEt.getText().toString();
							if(type == 0)//新增
							{
								// New fences take their centre from the map marker. Edits
								// reuse the stored latitude and longitude from latlngs, so an edit
								// can change only the radius. Either way the value is
								// "radius|lat|lng".
								EnclosureActivity.instance.latlng = (encBjEt.getText().toString())+"|"+EnclosureActivity.instance.targetMarker.getPosition().latitude
										+"|"+EnclosureActivity.instance.targetMarker.getPosition().longitude;
							}else{
								
								// Edit keeps the stored fenceId so the request targets the
								// existing fence; for add it stays "".
								EnclosureActivity.instance.fenceId = detailJson.getString("fenceId");
								EnclosureActivity.instance.latlng = (encBjEt.getText().toString())+"|"+latlngs[1] +"|"+latlngs[2];
							}
							
							//检查用户提交了哪些信息
							if(encLeaveCb.isChecked())//离开围栏
							{
								// Single choices keep a trailing comma ("1," or "2,"). split(",")
								// on opening an edit drops the trailing empty string, so "1," reads back as
								// length 1 and round-trips. "1,2" means both, and "" means none.
								EnclosureActivity.instance.alarmType = "1,";
							}
							
							// Applied after the leave check: both boxes overwrite "1," with "1,2",
							// arrive alone gives "2,", and neither leaves "".
							if(encArriveCb.isChecked() && encLeaveCb.isChecked())//进入和离开
							{
								EnclosureActivity.instance.alarmType = "1,2";
							}else if(encArriveCb.isChecked() && !encLeaveCb.isChecked())//进入围栏
							{
								EnclosureActivity.instance.alarmType = "2,";
							}
							// Status is "1" when the enabled box is ticked, otherwise the "0"
							// default set above.
							if(encStatusCb.isChecked())
							{
								EnclosureActivity.instance.status = "1";
							}
							
							//提交数据
							EnclosureActivity.instance.addEnc(type,mPopWindow);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				
			}
		});
		
		enc_cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
				
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		// In edit mode this asks for confirmation naming the fence; in add mode it acts as cancel
		// and also removes the placed marker.
		enc_del_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
				//删除数据
				if(type == 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(context.getString(R.string.dialog_title));
					try {
						// If reading the name fails the message stays unset, but the dialog is
						// still built and shown.
						builder.setMessage(context.getString(R.string.enclosure_del_ts)+" ["+detailJson.getString("name")+"]？");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					builder.setPositiveButton(context.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							
							try {
								// fenceId is set just before DeleteEnc, which also receives the
								// current window.
								EnclosureActivity.instance.fenceId = detailJson.getString("fenceId");
								EnclosureActivity.instance.DeleteEnc(mPopWindow);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton(context.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
				}else// 取消新增
				{
					// With no targetMarker, add mode does nothing on this button, not even
					// dismiss.
					if(EnclosureActivity.instance.targetMarker != null)
					{
						mPopWindow.dismiss();
						EnclosureActivity.instance.targetMarker.remove();
					}
				}
				
			}
		});
		
		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(MainActivity.instance.display.getWidth());
		mPopWindow.setFocusable(true);
		mPopWindow.setHeight(MainActivity.instance.display.getHeight());
		mPopWindow.setAnimationStyle(R.style.popup_window);
		
		mPopWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss() {
				EnclosureActivity.instance.isPop = false;
			}
		});
		
		//标记围栏菜单已弹出，防止重复弹出
		EnclosureActivity.instance.isPop = true;
		// Shown full-screen and centred; the isPop flag set above stops a second form until
		// dismiss.
		mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**身份卡头像选择控件
	 * 
	 * @param context
	 * @param view
	 */
	public void popPhotoMenu(Context context,View view)
	{
		// Does not set mContext.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout = inflater.inflate(R.layout.info_head_menu, null);
		
		headMainLinear = (RelativeLayout)layout.findViewById(R.id.headMainLinear);
		head_linear = (LinearLayout)layout.findViewById(R.id.head_linear);
		head_cancel_btn = (Button)layout.findViewById(R.id.head_cancel_btn);
		head_photo_btn = (Button)layout.findViewById(R.id.head_photo_btn);
		head_native_btn = (Button)layout.findViewById(R.id.head_native_btn);
		
		// 设置弹出控件动画
		TranslateAnimation trans = new TranslateAnimation(0, 0, 300, 0);
		// Slides the button panel up from 300 px below its place over 300 ms.
		trans.setDuration(300);
		head_linear.setAnimation(trans);
		
		// The full-screen root catches taps outside the button panel and closes the window.
		headMainLinear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//隐藏popwindow
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		head_cancel_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}	
		});
		
		// Camera passes 1 and local upload passes 0 to setPhotoType, each then closing the window.
		head_photo_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//调用系统拍照
				PersonalActivity.instance.setPhotoType(1);
				mPopWindow.dismiss();
			}
		});
		
		head_native_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//本地上传
				PersonalActivity.instance.setPhotoType(0);
				mPopWindow.dismiss();
			}
		});

		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		// A fully transparent background lets the screen underneath show through parts of the
		// layout without their own background.
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		mPopWindow.setBackgroundDrawable(dw);
		mPopWindow.setAnimationStyle(R.style.popup_photo_menu);
		
		//设置popwindow显示位置
		mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**大图显示
	 * 
	 * @param context
	 * @param view
	 */
	public void popMaxPhotoMenu(Context context,View view)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.info_max_head_menu, null);
		
		maxHeadMainLinear = (LinearLayout)layout.findViewById(R.id.maxHeadMainLinear);
		maxFaceImg = (AsyncImageView)layout.findViewById(R.id.maxFaceImg);
		
		// A cached bitmap is shown once and then cleared, so the next open loads from imgUrl with
		// the user drawable as picId.
		if(PersonalActivity.instance.maxPhoto != null)
		{
			//设置图片
			maxFaceImg.setImageBitmap(PersonalActivity.instance.maxPhoto);
			PersonalActivity.instance.maxPhoto = null;
		}else{
			
			//先显示服务器字符串转换的图片
			maxFaceImg.picId = R.drawable.user;
			maxFaceImg.setUrl(RalrabexApplication.gAppContext.imgUrl);
		}
		
		// Tapping anywhere on the full-screen layout closes the large photo.
		maxHeadMainLinear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//隐藏popwindow
				if(mPopWindow != null)
					mPopWindow.dismiss();
			}
		});
		
		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		mPopWindow.setBackgroundDrawable(dw);
		mPopWindow.setAnimationStyle(R.style.popup_max_photo_window);
		
		//设置popwindow显示位置
		mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
}
