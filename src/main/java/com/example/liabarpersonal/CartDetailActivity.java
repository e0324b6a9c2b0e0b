/*
 * Shows the details of one device and its vehicle, loaded from the server, and lets the user edit
 * some fields and seven alarm switches before saving them back. onCreate reads the intent extras,
 * binds the views and listeners, picks the first tab from conStatue and then calls
 * RequestCartDetail. A successful response is kept in detailJson and spread over the views by
 * SetBasic, SetParam and SetCarInfo. Saving runs VerificationData, copies the form back into that
 * same detailJson through SetDetailValue, and posts it. After the post succeeds, the list screen
 * is refreshed and this screen closes. The shared state is detailJson, switchValues, isSuccess and
 * the current tab pair upScroll/upBtn.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.SwitchButton;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both formatters below are built without an explicit Locale, which lint flags; they format in the
 * device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class CartDetailActivity extends Activity implements View.OnClickListener {

	public static CartDetailActivity instance = null;// 静态本地对象

	private LinearLayout basic_car_linear;
	private Resources re = null;// 资源对象
	/**
	 * Full date and time, used by SetBasic for the device's add and limit times.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 格式化时间
	/**
	 * Date only, used by SetCarInfo for the vehicle and part dates.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 格式化时间

	private EditText detail_devName_et;// 车辆名称输入框
	private EditText detail_vel_et;// 速度输入框
	private EditText detail_temp_et;// 温度输入框
	private EditText detail_shake_et;// 震动输入框
	private TextView detail_imei_tv;// IMEI文本框
	private TextView detail_sim_tv;// sim文本框
	private EditText detail_type_et;// 机型
	private TextView detail_addTime_tv;// 购买时间
	private TextView detail_time_tv;// 有效时间
	private TextView detail_status_tv;// 状态
	private TextView detail_config_tv;// 配置
	private EditText detail_name_et;// 用户姓名文本框
	private TextView detail_mobile_tv;// 手机号码
	private EditText detail_address_et;// 地址
	private Button detail_car_btn;// 显示摩托信息
	private Button detail_basic_btn;// 显示基础信息
	private Button detail_param_btn;// 显示配置信息
	private TextView detail_carMobile_tv;// 车辆手机号码
	private TextView detail_carName_tv;// 车辆名称
	private TextView detail_carDddress_tv;// 车辆地址
	private EditText detail_carnum_et;// 车牌
	private EditText detail_brand_et;// 车辆品牌
	private EditText detail_colour_et;// 车辆颜色
	private TextView detail_carType_tv;// 车辆品牌
	private TextView detail_carModel_tv;// 车辆型号
	private TextView detail_carColor_tv;// 车辆颜色
	private TextView detail_carNum_tv;// 车牌号
	private TextView detail_sellTime_tv;// 上市时间
	private TextView car_num_tv;// 编号
	private TextView car_date_tv;// 时间
	private TextView partA_num_tv;// A件编号
	private TextView partA_date_tv;// A件时间
	private TextView partB_num_tv;// B件编号
	private TextView partB_date_tv;// B件时间
	private TextView partC_num_tv;// C件编号
	private TextView partC_date_tv;// C件时间
	private TextView partD_num_tv;// D件编号
	private TextView partD_date_tv;// D件时间
	private TextView partE_num_tv;// E件编号
	private TextView partE_date_tv;// E件时间
	private TextView partF_num_tv;// F件编号
	private TextView partF_date_tv;// F件时间
	private TextView partG_num_tv;// G件编号
	private TextView partG_date_tv;// G件时间
	/**
	 * upScroll and upBtn are the tab pair currently shown; SetDetailType swaps them. They stay
	 * null when conStatue is not "0", "1" or "2", and then tab clicks do nothing.
	 */
	private ScrollView upScroll = null;// 上一个ScrollView
	private Button upBtn = null;// 上一个button
	private ScrollView basic_scroll;// 基础界面
	private ScrollView param_scroll;// 配置显示
	private ScrollView car_scroll;//摩托车显示
	private Button detail_save_btn;// 保存按钮

	private LinearLayout detail_top_linear;// 顶部显示
	private LinearLayout detail_carNum_linear;// 车牌信息显示
	private LinearLayout detail_dj_linear;// 电机显示
	private LinearLayout detail_cj_linear;// 车架显示
	private LinearLayout detail_dc_linear;// 电池显示
	private LinearLayout detail_kzq_linear;// 控制器显示
	private LinearLayout detail_cdq_linear;// 仪表盘显示
	private LinearLayout detail_other1_linear;// 其他1显示
	private LinearLayout detail_other2_linear;// 其他2显示

	private View detail_carNum_line;// 车牌线
	private View detail_dc_line;// 电池线
	private View detail_kzq_line;// 控制器线
	private View detail_cdq_line;// 仪表盘线
	private View detail_other1_line;// 其他1线

	private Button detail_back_btn;// 返回按钮

	private SwitchButton detail_power_sBtn;// 启动报警
	private SwitchButton detail_powerOff_sBtn;// 断电报警
	private SwitchButton detail_oilEle_sBtn;// 断油断电报警
	private SwitchButton detail_fence_sBtn;// 电子围栏
	private SwitchButton detail_vel_sBtn;// 超速报警
	private SwitchButton detail_temp_sBtn;// 过热报警
	private SwitchButton detail_shake_sBtn;// 震动报警

	private CustomProgressDialog dialog = null;// 进度框
	/**
	 * Seven "0"/"1" strings in the order power, powerOff, oilEle, fence, vel, temp, shake.
	 * SetParam fills them from the server, the switch listeners update them, and SetDetailValue
	 * writes them back under "vars".
	 */
	private String[] switchValues = new String[7];// 开关按钮的值
	/**
	 * The whole parsed response from the detail request; SetDetailValue edits it in place and
	 * SaveDetail sends all of it back.
	 */
	private JSONObject detailJson = null;// 详细信息Json
	private String verificationStr = "";// 验证字符串
	/**
	 * Becomes true only after a response with flag "0" has been shown; until then the save button
	 * reloads instead of saving.
	 */
	private boolean isSuccess = false;// 初始化是否成功
	private String devId = "";// 当前操作车辆的设备ID
	private String ccDevId = "";// 当前登录的性命ID
	private String carId = "";// 当前车辆ID
	private String conStatue = "";//0VIN,1一般车架,2拥有车辆信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_detail);
		// conStatue must be present in the intent, because equals is called on it directly below;
		// a null devId, carId or ccDevId makes the JSONObject.put calls in RequestCartDetail leave
		// that key out.
		devId = getIntent().getStringExtra("devId");
		ccDevId = getIntent().getStringExtra("ccDevId");
		carId = getIntent().getStringExtra("carId");
		conStatue = getIntent().getStringExtra("conStatue");
		re = getResources();

		basic_scroll = (ScrollView) findViewById(R.id.basic_scroll);
		param_scroll = (ScrollView) findViewById(R.id.param_scroll);
		car_scroll = (ScrollView) findViewById(R.id.car_scroll);
		detail_top_linear = (LinearLayout) findViewById(R.id.detail_top_linear);
		basic_car_linear = (LinearLayout)findViewById(R.id.basic_car_linear);
		detail_carNum_linear = (LinearLayout) findViewById(R.id.detail_carNum_linear);
		detail_dj_linear = (LinearLayout) findViewById(R.id.detail_dj_linear);// 电机显示
		detail_cj_linear = (LinearLayout) findViewById(R.id.detail_cj_linear);// 车架显示
		detail_dc_linear = (LinearLayout) findViewById(R.id.detail_dc_linear);// 电池显示
		detail_kzq_linear = (LinearLayout) findViewById(R.id.detail_kzq_linear);// 控制器显示
		detail_cdq_linear = (LinearLayout) findViewById(R.id.detail_cdq_linear);// 仪表盘显示
		detail_other1_linear = (LinearLayout) findViewById(R.id.detail_other1_linear);// 其他显示
		detail_other2_linear = (LinearLayout) findViewById(R.id.detail_other2_linear);// 其他显示
		detail_carNum_line = (View) findViewById(R.id.detail_carNum_line);// 车牌线
		detail_dc_line = (View) findViewById(R.id.detail_dc_line);// 电池线
		detail_kzq_line = (View) findViewById(R.id.detail_kzq_line);// 控制器线
		detail_cdq_line = (View) findViewById(R.id.detail_cdq_line);// 仪表盘线
		detail_other1_line = (View) findViewById(R.id.detail_other1_line);// 其他1线

		detail_dj_linear.setOnClickListener(this);
		detail_cj_linear.setOnClickListener(this);
		detail_dc_linear.setOnClickListener(this);
		detail_kzq_linear.setOnClickListener(this);
		detail_cdq_linear.setOnClickListener(this);
		detail_other1_linear.setOnClickListener(this);
		detail_other2_linear.setOnClickListener(this);

		detail_save_btn = (Button) findViewById(R.id.detail_save_btn);
		detail_back_btn = (Button) findViewById(R.id.detail_back_btn);
		detail_basic_btn = (Button) findViewById(R.id.detail_basic_btn);
		detail_param_btn = (Button) findViewById(R.id.detail_param_btn);
		detail_car_btn = (Button) findViewById(R.id.detail_car_btn);

		detail_devName_et = (EditText) findViewById(R.id.detail_devName_et);
		detail_vel_et = (EditText) findViewById(R.id.detail_vel_et);// 速度输入框
		detail_temp_et = (EditText) findViewById(R.id.detail_temp_et);// 温度输入框
		detail_shake_et = (EditText) findViewById(R.id.detail_shake_et);// 震动输入框
		detail_carnum_et = (EditText) findViewById(R.id.detail_carnum_et);// 车牌
		detail_brand_et = (EditText) findViewById(R.id.detail_brand_et);// 车辆品牌
		detail_colour_et = (EditText) findViewById(R.id.detail_colour_et);// 车辆颜色
		detail_type_et = (EditText) findViewById(R.id.detail_type_et);// 机型
		detail_imei_tv = (TextView) findViewById(R.id.detail_imei_tv);
		detail_addTime_tv = (TextView) findViewById(R.id.detail_addTime_tv);
		detail_time_tv = (TextView) findViewById(R.id.detail_time_tv);
		detail_status_tv = (TextView) findViewById(R.id.detail_status_tv);
		detail_name_et = (EditText) findViewById(R.id.detail_name_et);
		detail_mobile_tv = (TextView) findViewById(R.id.detail_mobile_tv);
		detail_address_et = (EditText) findViewById(R.id.detail_address_et);
		detail_sim_tv = (TextView) findViewById(R.id.detail_sim_tv);
		detail_carMobile_tv = (TextView) findViewById(R.id.detail_carMobile_tv);
		detail_carNum_tv = (TextView) findViewById(R.id.detail_carNum_tv);
		detail_carType_tv = (TextView) findViewById(R.id.detail_carType_tv);
		detail_carColor_tv = (TextView) findViewById(R.id.detail_carColor_tv);
		detail_carModel_tv = (TextView) findViewById(R.id.detail_carModel_tv);
		detail_sellTime_tv = (TextView) findViewById(R.id.detail_sellTime_tv);
		detail_carName_tv = (TextView) findViewById(R.id.detail_carName_tv);
		detail_carDddress_tv = (TextView) findViewById(R.id.detail_carDddress_tv);
		detail_config_tv = (TextView) findViewById(R.id.detail_config_tv);
		car_num_tv = (TextView) findViewById(R.id.car_num_tv);
		car_date_tv = (TextView) findViewById(R.id.car_date_tv);
		partA_num_tv = (TextView) findViewById(R.id.partA_num_tv);
		partA_date_tv = (TextView) findViewById(R.id.partA_date_tv);
		partB_num_tv = (TextView) findViewById(R.id.partB_num_tv);
		partB_date_tv = (TextView) findViewById(R.id.partB_date_tv);
		partC_num_tv = (TextView) findViewById(R.id.partC_num_tv);
		partC_date_tv = (TextView) findViewById(R.id.partC_date_tv);
		partD_num_tv = (TextView) findViewById(R.id.partD_num_tv);
		partD_date_tv = (TextView) findViewById(R.id.partD_date_tv);
		partE_num_tv = (TextView) findViewById(R.id.partE_num_tv);
		partE_date_tv = (TextView) findViewById(R.id.partE_date_tv);
		partF_num_tv = (TextView) findViewById(R.id.partF_num_tv);
		partF_date_tv = (TextView) findViewById(R.id.partF_date_tv);
		partG_num_tv = (TextView) findViewById(R.id.partG_num_tv);
		partG_date_tv = (TextView) findViewById(R.id.partG_date_tv);

		detail_back_btn.setOnClickListener(this);
		detail_save_btn.setOnClickListener(this);
		detail_basic_btn.setOnClickListener(this);
		detail_param_btn.setOnClickListener(this);
		detail_car_btn.setOnClickListener(this);

		detail_power_sBtn = (SwitchButton) findViewById(R.id.detail_power_sBtn);
		detail_powerOff_sBtn = (SwitchButton) findViewById(R.id.detail_powerOff_sBtn);
		detail_oilEle_sBtn = (SwitchButton) findViewById(R.id.detail_oilEle_sBtn);
		detail_fence_sBtn = (SwitchButton) findViewById(R.id.detail_fence_sBtn);
		detail_vel_sBtn = (SwitchButton) findViewById(R.id.detail_vel_sBtn);
		detail_temp_sBtn = (SwitchButton) findViewById(R.id.detail_temp_sBtn);
		detail_shake_sBtn = (SwitchButton) findViewById(R.id.detail_shake_sBtn);

		// Each of the seven listeners mirrors its switch into one fixed slot of switchValues, "1"
		// when checked and "0" when not; the index pairs must match the order SetParam reads and
		// SetDetailValue writes.
		detail_power_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[0] = "1";
						} else {
							switchValues[0] = "0";
						}
					}
				});

		detail_powerOff_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[1] = "1";
						} else {
							switchValues[1] = "0";
						}
					}
				});

		detail_oilEle_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[2] = "1";
						} else {
							switchValues[2] = "0";
						}
					}
				});

		detail_fence_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[3] = "1";
						} else {
							switchValues[3] = "0";
						}
					}
				});

		detail_vel_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[4] = "1";
						} else {
							switchValues[4] = "0";
						}
					}
				});

		detail_temp_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[5] = "1";
						} else {
							switchValues[5] = "0";
						}
					}
				});

		detail_shake_sBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							switchValues[6] = "1";
						} else {
							switchValues[6] = "0";
						}
					}
				});

		// Chooses the first tab. "0" shows only the car tab and hides the save button and top bar;
		// its button is styled by hand because SetDetailType is not used for the first tab. "1"
		// starts on the basic tab and hides the car tab. "2" starts on the basic tab and hides
		// basic_car_linear.
		if (conStatue.equals("0")) {
			upScroll = car_scroll;
			upBtn = detail_car_btn;
			car_scroll.setVisibility(View.VISIBLE);
			basic_scroll.setVisibility(View.GONE);
			param_scroll.setVisibility(View.GONE);
			detail_basic_btn.setVisibility(View.GONE);
			detail_param_btn.setVisibility(View.GONE);
			detail_top_linear.setVisibility(View.GONE);
			detail_save_btn.setVisibility(View.GONE);
			detail_car_btn.setBackgroundResource(R.drawable.detail_top_bg_gl);
			detail_car_btn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));
		}else if(conStatue.equals("1")) {//一般车架
			upScroll = basic_scroll;
			upBtn = detail_basic_btn;
			car_scroll.setVisibility(View.GONE);
			detail_car_btn.setVisibility(View.GONE);
		}else if(conStatue.equals("2")) {//0VIN,1一般车架,2拥有车辆信息
			upScroll = basic_scroll;
			upBtn = detail_basic_btn;
			basic_car_linear.setVisibility(View.GONE);
		}
		// Called last because the response callback writes into the views and listeners set up
		// above.
		RequestCartDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_btn:
			ExitActivity();
			break;
		case R.id.detail_save_btn:
			// The save button also serves as a retry: until a load has succeeded, pressing it
			// requests the details again.
			if (isSuccess) {
				SaveDetail();
			}else{
				RequestCartDetail();
			}
			break;
		case R.id.detail_basic_btn:
			SetDetailType(basic_scroll, detail_basic_btn);
			break;
		case R.id.detail_param_btn:
			SetDetailType(param_scroll, detail_param_btn);
			break;
		case R.id.detail_car_btn:
			SetDetailType(car_scroll, detail_car_btn);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置button的图标
	 * 
	 * @param direction
	 *            //1为右，其他为左
	 */
	public void SetButtonDrawable(Button btn, int direction) {
		// Direction 1 puts the alarm icon on the right; any other value puts the stop icon on the
		// left. setCompoundDrawables does not size a drawable, so its bounds are set to the
		// drawable's minimum size first.
		if (direction == 1) {
			Drawable drawable = re.getDrawable(R.drawable.baojing_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btn.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = re.getDrawable(R.drawable.baojing_icon_stop);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btn.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 设置详细类型
	 */
	public void SetDetailType(ScrollView clickScroll, Button clickBtn) {
		// Does nothing when the clicked tab is already shown or when no tab was chosen in
		// onCreate. Otherwise it shows the new page, hides the old one, swaps the two buttons'
		// colours and backgrounds, and records the new pair as current.
		if (upBtn != clickBtn && upScroll != null && upBtn != null) {
			clickScroll.setVisibility(View.VISIBLE);
			upScroll.setVisibility(View.GONE);
			clickBtn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));
			clickBtn.setBackgroundResource(R.drawable.detail_top_bg_gl);
			upBtn.setTextColor(re.getColor(R.color.cart_detail_title_color));
			upBtn.setBackgroundResource(R.drawable.detail_top_bg);
			upScroll = clickScroll;
			upBtn = clickBtn;
		}
	}

	/**
	 * 请求车辆详细信息
	 */
	public void RequestCartDetail() {
		// With no network nothing happens at all: no dialog and no message.
		if (Tools.isNetwork(this)) {// 判断网络是否可用
			// The dialog is kept in a field so that either callback can cancel it.
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.cart_detail_request_title), 1);
			dialog.show();
			JSONObject detailRequestJson = new JSONObject();
			try {
				detailRequestJson.put("devId", devId);
				detailRequestJson.put("carId", carId);
				detailRequestJson.put("ccDevId", ccDevId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// The request JSON and the action name are passed to Tools.getURL to build the address
			// that is posted to.
			post.post(
					Tools.getURL(detailRequestJson, "devManage_newDetail.do"),
					new ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								detailJson = new JSONObject(t);
								// Flag "0" means success. For conStatue "0" only the "car" object
								// is used. Otherwise "basic" and "vars" are read first, and those
								// getJSONObject calls throw if either object is missing, so the
								// car section is not reached.
								if (detailJson.getString("flag").equals("0")) {// 请求成功
									if(conStatue.equals("0")){
										SetCarInfo(detailJson
												.getJSONObject("car"));
									}else {
										SetBasic(
												detailJson
														.getJSONObject("basic"),
												detailJson
														.getJSONObject("vars"));
										SetCarInfo(detailJson
												.getJSONObject("car"));
									}
									// Set only after the views are filled, so that the next press
									// of the save button saves instead of reloading.
									isSuccess = true;
								} else {// 请求失败
									Tools.showToast(
											CartDetailActivity.this,
											re.getString(R.string.request_error_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(
										CartDetailActivity.this,
										re.getString(R.string.request_error_title));
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(CartDetailActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	/**
	 * 保存详细数据
	 */
	public void SaveDetail()  {
		// Needs a loaded detailJson and a form that passes VerificationData; each failed check has
		// already shown its own toast.
		if (detailJson != null && VerificationData()) {
			if (Tools.isNetwork(this)) {// 判断网络是否可用
				dialog = Tools.cereateProgressDialog(this,
						re.getString(R.string.cart_detail_save_title), 1);
				dialog.show();
				JSONObject saveJson = new JSONObject();
				try {
					// SetDetailValue changes detailJson in place, so the full server object, with
					// the edits and every untouched field, is sent back wrapped under "data". If
					// the post then fails, detailJson already holds the edited values.
					SetDetailValue();
					saveJson.put("data", detailJson);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(
						Tools.getURL(saveJson, "devManage_editNewDetail.do"),
						new ResponseResultHandler<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								if (dialog != null) {
									dialog.cancel();
								}
								try {
									JSONObject json = new JSONObject(t);
									// Only flag "0" is acted on; any other flag closes the dialog
									// and leaves this screen open without a message.
									if (json.getString("flag").equals("0")) {// 请求成功
										Tools.showToast(
												CartDetailActivity.this,
												re.getString(R.string.cart_detail_save_success_title));
										// Writes the new name into the list screen's field and
										// refreshes that list before closing;
										// CartListActivity.instance must be set at this point.
										CartListActivity.instance.updateDevName = detail_devName_et.getText().toString();
										CartListActivity.instance.updateList();
										ExitActivity();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								if (dialog != null) {
									dialog.cancel();
								}
								Tools.showToast(
										CartDetailActivity.this,
										re.getString(R.string.cart_detail_save_failure_title));
							}
						});
			}
		}
	}

	/**
	 * 检测填写参数是否合法
	 */
	public boolean VerificationData() {
		// The checks run in the order name, speed, temperature, shake; the first failure shows its
		// toast and the method returns false, and true is returned only when all four pass. The
		// name must be 1 to 15 characters long.
		verificationStr = detail_devName_et.getText().toString();
		if (verificationStr.length() == 0) {// 长度为0，判断不合法
			Tools.showToast(this, re.getString(R.string.detail_cart_name_ts1));
		} else if (verificationStr.length() > 15) {
			Tools.showToast(this, re.getString(R.string.detail_cart_name_ts2));
		} else {
			verificationStr = detail_vel_et.getText().toString();
			if (verificationStr.length() == 0) {// 长度为0，判断不合法
				Tools.showToast(this, re.getString(R.string.detail_cart_speed_ts1));
			} else {
				// Rejects a leading zero on a number with more than one digit: "05" fails here,
				// while "0" passes this test and then fails the minimum check below. Text that is
				// not digits makes parseInt throw NumberFormatException, and this method does not
				// catch it.
				if (Integer.parseInt(verificationStr.substring(0, 1)) == 0
						&& verificationStr.length() > 1) {// 判断首位为0
					Tools.showToast(this, re.getString(R.string.detail_cart_speed_ts2));
				} else {
					// Speed must be at least 10 and has no upper limit: "9" fails and "80" passes.
					if (Integer.parseInt(verificationStr) < 10) {// 小于10
						Tools.showToast(this, re.getString(R.string.detail_cart_speed_ts3));
					} else {
						verificationStr = detail_temp_et.getText().toString();
						if (verificationStr.length() == 0) {// 长度为0，判断不合法
							Tools.showToast(this, re.getString(R.string.detail_cart_temp_ts1));
						} else {
							if (Integer.parseInt(verificationStr.substring(0,
									1)) == 0 && verificationStr.length() > 1) {// 判断首位为0
								Tools.showToast(this, re.getString(R.string.detail_cart_temp_ts2));
							} else {
								// Temperature follows the same rules as speed: a minimum of 10 and
								// no maximum.
								if (Integer.parseInt(verificationStr) < 10) {// 小于10
									Tools.showToast(this,
											re.getString(R.string.detail_cart_temp_ts3));
								} else {
									verificationStr = detail_shake_et
											.getText().toString();
									if (verificationStr.length() == 0) {// 长度为0，判断不合法
										Tools.showToast(this,
												re.getString(
														R.string.detail_cart_shake_ts1));
									} else {
										if (Integer.parseInt(verificationStr
												.substring(0, 1)) == 0
												&& verificationStr.length() > 1) {// 判断首位为0
											Tools.showToast(this,
													re.getString(
															R.string.detail_cart_shake_ts2));
										} else {
											// Shake must lie between 5 and 64, both included: "4"
											// and "65" fail, while "5" and "64" pass.
											if (Integer
													.parseInt(verificationStr) >= 5
													&& Integer
															.parseInt(verificationStr) <= 64) {
												return true;
											} else {
												Tools.showToast(this,
														re.getString(
																R.string.detail_cart_shake_ts3));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 设置界面数据到Json里面
	 */
	public void SetDetailValue() {
		// The "basic" user name, address and device name are always written; the four car fields
		// are written only when conStatue is "1"; all the "vars" switches and thresholds are
		// written as strings. If "basic", "car" or "vars" is missing, the JSONException skips
		// every write after it.
		try {
			detailJson.getJSONObject("basic").put("userName",
					detail_name_et.getText().toString());
			detailJson.getJSONObject("basic").put("userAddress",
					detail_address_et.getText().toString());
			detailJson.getJSONObject("basic").put("devName",
					detail_devName_et.getText().toString());
			if(conStatue.equals("1")) {//一般车架
				detailJson.getJSONObject("car").put("carNum",
						detail_carnum_et.getText().toString());
				detailJson.getJSONObject("car").put("brand",
						detail_brand_et.getText().toString());
				detailJson.getJSONObject("car").put("carColor",
						detail_colour_et.getText().toString());
				detailJson.getJSONObject("car").put("carModel",
						detail_type_et.getText().toString());
			}
			
			detailJson.getJSONObject("vars").put("isPower", switchValues[0]);
			detailJson.getJSONObject("vars").put("isPowerOff", switchValues[1]);
			detailJson.getJSONObject("vars").put("isOilEle", switchValues[2]);
			detailJson.getJSONObject("vars").put("isFence", switchValues[3]);
			detailJson.getJSONObject("vars").put("isVel", switchValues[4]);
			detailJson.getJSONObject("vars").put("isTemp", switchValues[5]);
			detailJson.getJSONObject("vars").put("isShake", switchValues[6]);
			detailJson.getJSONObject("vars").put("vel",
					detail_vel_et.getText().toString());
			detailJson.getJSONObject("vars").put("temp",
					detail_temp_et.getText().toString());
			detailJson.getJSONObject("vars").put("shake",
					detail_shake_et.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置基础数据
	 */
	public void SetBasic(JSONObject basicJson, JSONObject paramJson) {
		try {
			// If any key is missing, the rest of this block is skipped, but SetParam below still
			// runs because it sits outside the try.
			detail_imei_tv.setText(basicJson.getString("imei"));
			detail_sim_tv.setText(basicJson.getString("sim"));
			detail_devName_et.setText(basicJson.getString("devName"));
			detail_mobile_tv.setText(basicJson.getString("userMobile"));
			detail_name_et.setText(basicJson.getString("userName"));
			detail_address_et.setText(basicJson.getString("userAddress"));
			// addTime and limitTime are epoch milliseconds held as strings; they are parsed with
			// Long.parseLong and formatted with sdf in the device time zone.
			detail_addTime_tv
					.setText(sdf.format(new Date(Long.parseLong(basicJson
							.getString("addTime")))));
			detail_time_tv
					.setText(sdf.format(new Date(Long.parseLong(basicJson
							.getString("limitTime")))));

			// Status "0" and "1" map to their own strings, and any other value, including an empty
			// one, maps to the third string.
			if (basicJson.getString("status").equals("0")) {
				detail_status_tv
						.setText(re.getString(R.string.dev_status_wjh_title));
			} else if (basicJson.getString("status").equals("1")) {
				detail_status_tv
						.setText(re.getString(R.string.dev_status_zc_title));
			} else {
				detail_status_tv
						.setText(re.getString(R.string.dev_status_sx_title));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called outside the try so that the switches and thresholds are filled even when a basic
		// field was missing.
		SetParam(paramJson);
	}

	/**
	 * 设置车辆信息
	 */
	public void SetCarInfo(JSONObject carJson) {
		// Fills both the read-only car views and the editable car fields that SetDetailValue reads
		// back for conStatue "1". A missing key stops every row after it, and those rows keep
		// whatever they showed before.
		try {
			detail_carMobile_tv.setText(carJson.getString("userMobile"));
			detail_carName_tv.setText(carJson.getString("userName"));
			detail_carDddress_tv.setText(carJson.getString("userAddress"));
			detail_carNum_tv.setText(carJson.getString("carNum"));
			detail_carType_tv.setText(carJson.getString("brand"));
			detail_carColor_tv.setText(carJson.getString("carColor"));
			detail_carModel_tv.setText(carJson.getString("carModel"));
			detail_sellTime_tv
					.setText(sdf2.format(new Date(Long.parseLong(carJson
							.getString("addTime")))));
			detail_carnum_et.setText(carJson.getString("carNum"));
			detail_brand_et.setText(carJson.getString("brand"));
			detail_colour_et.setText(carJson.getString("carColor"));
			detail_type_et.setText(carJson.getString("carModel"));
			detail_config_tv.setText(carJson.getString("configDesc"));
			// Parts A and B are always shown. Each part's date key is its letter doubled, for
			// example "partA" and "partAA".
			partA_num_tv.setText(carJson.getString("partA"));
			partA_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
					.getString("partAA")))));
			partB_num_tv.setText(carJson.getString("partB"));
			partB_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
					.getString("partBB")))));

			// An empty carType hides the number row and its divider line; when carType is present,
			// the row's date comes from "limitTime".
			if (carJson.getString("carType").length() > 0) {
				car_num_tv.setText(carJson.getString("carType"));
				car_date_tv
						.setText(sdf2.format(new Date(Long.parseLong(carJson
								.getString("limitTime")))));
			} else {
				detail_carNum_linear.setVisibility(View.GONE);
				detail_carNum_line.setVisibility(View.GONE);
			}

			// Parts C to F each hide their row and divider when their number is empty; part G
			// further down hides only its row, because it has no divider.
			if (carJson.getString("partC").length() > 0) {
				partC_num_tv.setText(carJson.getString("partC"));
				partC_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
						.getString("partCC")))));
			} else {
				detail_dc_linear.setVisibility(View.GONE);
				detail_dc_line.setVisibility(View.GONE);
			}

			if (carJson.getString("partD").length() > 0) {
				partD_num_tv.setText(carJson.getString("partD"));
				partD_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
						.getString("partDD")))));
			} else {
				detail_kzq_linear.setVisibility(View.GONE);
				detail_kzq_line.setVisibility(View.GONE);
			}

			if (carJson.getString("partE").length() > 0) {
				partE_num_tv.setText(carJson.getString("partE"));
				partE_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
						.getString("partEE")))));
			} else {
				detail_cdq_linear.setVisibility(View.GONE);
				detail_cdq_line.setVisibility(View.GONE);
			}

			if (carJson.getString("partF").length() > 0) {
				partF_num_tv.setText(carJson.getString("partF"));
				partF_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
						.getString("partFF")))));
			} else {
				detail_other1_linear.setVisibility(View.GONE);
				detail_other1_line.setVisibility(View.GONE);
			}

			if (carJson.getString("partG").length() > 0) {
				partG_num_tv.setText(carJson.getString("partG"));
				partG_date_tv.setText(sdf2.format(new Date(Long.parseLong(carJson
						.getString("partGG")))));
			} else {
				detail_other2_linear.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置配置数据
	 */
	public void SetParam(JSONObject paramJson) {
		try {
			// The raw server strings are stored as they are; a switch is checked only for exactly
			// "1", so "0", "" or any other value shows it unchecked. Each slot keeps its raw
			// string until its switch listener overwrites it with "1" or "0".
			switchValues[0] = paramJson.getString("isPower");
			switchValues[1] = paramJson.getString("isPowerOff");
			switchValues[2] = paramJson.getString("isOilEle");
			switchValues[3] = paramJson.getString("isFence");
			switchValues[4] = paramJson.getString("isVel");
			switchValues[5] = paramJson.getString("isTemp");
			switchValues[6] = paramJson.getString("isShake");
			// These thresholds go into the edit boxes that VerificationData checks before any
			// save.
			detail_vel_et.setText(paramJson.getString("vel"));
			detail_temp_et.setText(paramJson.getString("temp"));
			detail_shake_et.setText(paramJson.getString("shake"));

			if (switchValues[0].equals("1")) {
				detail_power_sBtn.setChecked(true);
			} else {
				detail_power_sBtn.setChecked(false);
			}

			if (switchValues[1].equals("1")) {
				detail_powerOff_sBtn.setChecked(true);
			} else {
				detail_powerOff_sBtn.setChecked(false);
			}

			if (switchValues[2].equals("1")) {
				detail_oilEle_sBtn.setChecked(true);
			} else {
				detail_oilEle_sBtn.setChecked(false);
			}

			if (switchValues[3].equals("1")) {
				detail_fence_sBtn.setChecked(true);
			} else {
				detail_fence_sBtn.setChecked(false);
			}

			if (switchValues[4].equals("1")) {
				detail_vel_sBtn.setChecked(true);
			} else {
				detail_vel_sBtn.setChecked(false);
			}

			if (switchValues[5].equals("1")) {
				detail_temp_sBtn.setChecked(true);
			} else {
				detail_temp_sBtn.setChecked(false);
			}

			if (switchValues[6].equals("1")) {
				detail_shake_sBtn.setChecked(true);
			} else {
				detail_shake_sBtn.setChecked(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出Activity
	 */
	public void ExitActivity() {
		// 退出后的动画效果
		finish();
		// Runs right after finish so that the slide animation applies to this screen's exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// super is not called, so the platform's own back handling does not run here; the back key
		// leaves through ExitActivity with the same animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
}
