/*
 * Static helpers shared across the app. They cover input checks for phone numbers, emails and
 * leading-zero strings, and connectivity and Wi-Fi checks that show a toast on failure. They also
 * build progress dialogs and toasts, assemble request URLs carrying a URL-encoded JSON payload,
 * and perform device actions: vibrating, ringing, dialing and raising the keyboard. The rest are
 * storage and location lookups and a bind-phone dialog. Most methods are stateless and
 * independent, while the ringtone and bind-dialog code read the application-wide context and bind
 * state on RalrabexApplication.gAppContext. The progress-dialog builders return dialogs the caller
 * must show, whereas the bind dialog shows itself.
 */
package com.ralrabex.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.view.CustomProgressDialog;
import com.example.liabarpersonal.BindMobileActivity;
import com.example.liabarpersonal.LoginActivity;
import com.example.liabarpersonal.MainActivity;
import com.example.liabarpersonal.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Tools {

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED, so a read-only mount reports
	 * a different state and gives false.
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the trimmed length rather than a boolean, so 0 means null, empty or all whitespace;
	 * for example "  ab " gives 2.
	 */
	public static int isEmpty(String value) {
		if (value == null) {
			return 0;
		} else {
			return value.trim().length();
		}
	}

	/**
	 * 手机号码判断
	 * 
	 * @param mobile
	 */
	public static boolean isMobile(String mobile) {
		// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
		// "13812345678" matches, while "12812345678" and any 10-digit string do not.
		Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * Email
	 * 
	 * @param email
	 */
	public static boolean isEmail(String email) {
		Pattern p = Pattern
				.compile("[a-zA-Z0-9._-]+[@][a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 网络判断
	 */
	public static boolean isNetwork(Context context) {
		boolean result = false;
		// The active network must exist and report available; otherwise the network_connect_ts
		// toast is shown through the application context and false is returned.
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if ((networkinfo != null) && (networkinfo.isAvailable())) {
			result = true;
		} else {
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.network_connect_ts),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Same test as isNetwork but with no toast on failure.
	 */
	public static boolean isNetwork2(Context context) {

		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if ((networkinfo != null) && (networkinfo.isAvailable())) {
			return true;
		}

		return false;
	}

	/**
	 * Wifi 判断
	 * 
	 * @param context
	 */
	public static boolean isWifi(Context context) {
		boolean result = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Looks only at the Wi-Fi network, so a connected mobile network still yields false plus
		// the network_wifi_error_ts toast, while a Wi-Fi link that is still connecting already
		// counts as true.
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		if (!wifi) {
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.network_wifi_error_ts),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	/*
	 * 创建进度条
	 */
	public static ProgressDialog cereateDialog(final Context context,
			String content, int dialogType) {
		// The dialog is built but not shown. dialogType 0 makes it cancelable with Back; any other
		// value makes it non-cancelable, so the caller has to dismiss it.
		ProgressDialog m_pDialog = new ProgressDialog(context);

		// 设置进度条风格，风格为圆形，旋转的
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 标题
		m_pDialog.setTitle(context.getString(R.string.dialog_title));
		// 设置ProgressDialog 提示信息
		m_pDialog.setMessage(content);
		// 设置ProgressDialog 的进度条是否不明确

		m_pDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		if (dialogType == 0) {
			m_pDialog.setCancelable(true);
		} else {
			m_pDialog.setCancelable(false);
		}
		return m_pDialog;
	}

	
	/**
	 * 创建自定义的加载框
	 * @param context
	 * @param content
	 * @param dialogType
	 */
	public static CustomProgressDialog cereateProgressDialog(Context context,
			String content, int dialogType) {
		// Same dialogType rule as cereateDialog (0 cancelable, anything else not). content goes to
		// the CustomProgressDialog constructor, and the dialog is returned unshown.
		CustomProgressDialog progressDialog = new CustomProgressDialog(context,content);
		if (dialogType == 0) {
			progressDialog.setCancelable(true);
		} else {
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}
	/*
	 * 创建Toast提示
	 */
	@SuppressLint("ShowToast")
	public static void showToast(Context context, String toastStr) {
		Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
	}

	public static String getURL(JSONObject registerJson, String urlDo) {
		String url = null;
		try {
			// urlDo is concatenated into the path before formatting, and the JSON text is
			// URL-encoded as UTF-8 into the data query parameter. Any exception is printed and
			// null is returned, so callers receive null on failure.
			url = String.format("http://www.sample-service.example/app/" + urlDo + "?data=%s",
					java.net.URLEncoder.encode(registerJson.toString(), "UTF-8"),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}
	
	public static String getURL2(JSONObject registerJson, String urlDo) {
		String url = null;
		try {
			// Same construction as getURL against a different host, also returning null on
			// failure.
			url = String.format("http://person.sample-service.example/app/" + urlDo + "?data=%s",
					java.net.URLEncoder.encode(registerJson.toString(), "UTF-8"),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}
	
	public static String getURL3(JSONObject registerJson, String urlDo) {
		String url = null;
		try {
			// Same construction again for a third host.
			url = String.format("http://cards.sample-service.example/app/" + urlDo + "?data=%s",
					java.net.URLEncoder.encode(registerJson.toString(), "UTF-8"),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}
	public static String randomStr() {
		// Math.random() text looks like "0.123456789012345", so characters 2 to 13 are the twelve
		// digits after the point, here "123456789012".
		return String.valueOf(Math.random())
				.substring(2, 14);
	}


	/*
	 * 手机震动
	 */
	public static void Vibrate(Context context) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// In a Vibrator pattern the first value is the delay before the motor starts and the rest
		// alternate on and off. This one waits 1s, vibrates 1s, pauses 1s and vibrates 1s, and -1
		// plays it once with no repeat.
		vib.vibrate(new long[] { 1000, 1000, 1000, 1000 }, -1);
	}
	
	/*
	 * 播放手机默认通知铃声
	 */
	public static void SoundRing() {
		
		// Resolves and plays the default notification sound through the application-wide context,
		// so no caller context is needed.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
	    Ringtone r = RingtoneManager.getRingtone(RalrabexApplication.gAppContext, notification);  
	    r.play();  
	   
	}
	/**
	 * 判断参数是否非空且不以0开头（单个字符除外）
	 * 
	 * @param numberStr
	 */
	public static boolean isIntNuber(String numberStr) {
		// Only the first character is checked: "" and "05" give false, "0" and "5" give true, and
		// non-digit text such as "ab" also gives true.
		if (numberStr.length() == 0) {
			return false;
		} else {
			if (numberStr.length() > 1) {
				if (numberStr.substring(0, 1).equals("0")) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * 拨打号码
	 * 
	 * @param context
	 * @param number
	 */
	public static void dial(Context context, String number) {
		// Null or empty numbers do nothing. ACTION_DIAL only opens the dialer with the number
		// filled in, and NEW_TASK lets a non-Activity context start it.
		if (number != null && number.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static Bitmap getToastIcon(Context context, Bitmap icon) {
		// The result is a square at the system app icon size, and the source icon is stretched
		// from its full bounds onto it with filtering and dithering.
		final int iconSize = (int) context.getResources().getDimension(
				android.R.dimen.app_icon_size);
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(icon, src, dst, iconPaint);

		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.RED);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Draws a filled red dot near the top centre: for a 48px icon the centre is (24, 12) with
		// radius 10, covering y 2 to 22. The bold typeface is set on countPaint but no text is
		// drawn.
		canvas.drawCircle(iconSize / 2, 12f, 10f, countPaint);

		return contactIcon;
	}
	
	public static void SetEditTextFocus(EditText inputEt){
		// Focus is requested first so the forced soft keyboard targets this field; toggleSoftInput
		// hides the keyboard instead if it is already showing.
		inputEt.requestFocus();
		InputMethodManager imm = (InputMethodManager) inputEt.getContext().getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * SDcard目录
	 */
	public static String getSdcardDir() {
		// Returns null when storage is not mounted, so callers must handle null before building
		// paths from it.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
    //获得当前地址
	public Location getLocation(Context mContext){
		
		// Instance method, unlike the others here, so it needs a Tools object. It returns only
		// cached last-known fixes, trying GPS first and then the network provider. It can still
		// return null and needs location permission.
		LocationManager locManger=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		Location loc=locManger.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(loc==null){
			loc=locManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		return loc;
		
	}
	
	//根据手机的分辨率从 dp 的单位 转成为 px
	public static int dip2px(Context mContext,float dpValue){
		final float scale=mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5px.
		return (int)(dpValue*scale+0.5f);
	}
	
	/**
	 * 弹窗提示绑定手机
	 */
	public static void showBindMobileDialog(final Context mContext){
		// mContext must be an Activity because the confirm handler casts it to apply transitions.
		// The dialog cannot be closed with Back, only by one of its buttons.
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.dialog_title));
		builder.setCancelable(false);
		int confirmStrId=R.string.bind_mobile_confirm_title;
		// isBound 0 shows the bind prompt with the bind-confirm label, and confirm then opens
		// BindMobileActivity. Any other value shows the second message with a plain confirm label,
		// and confirm then sends the user to login.
		if(RalrabexApplication.gAppContext.isBound==0){
		    builder.setMessage(mContext.getString(R.string.bind_mobile_toast_title));
		}else{
			builder.setMessage(mContext.getString(R.string.bind_mobile_toast_title2));
			confirmStrId=R.string.dialog_confirm_title;
		}
		
		builder.setPositiveButton(
				mContext.getString(confirmStrId), new DialogInterface.OnClickListener () {
					public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							if(RalrabexApplication.gAppContext.isBound==0){
								Intent intent=new Intent(mContext,BindMobileActivity.class);
							    mContext.startActivity(intent);
							    
							    // When the activity is hosted inside a parent activity, the slide
							    // transition is applied to the parent; otherwise it is applied to
							    // this activity.
							    if(((Activity)mContext).getParent()!=null){
							    	((Activity)mContext).getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
							    }else{
							    	((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
							    }
							}else{
                                // Sets isLogin to '1' in user_info and stops push before leaving.
                                // MainActivity.instance must be non-null, since it both builds the
                                // intent and is finished before LoginActivity starts.
                                RalrabexApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'");
							    JPushInterface.stopPush(RalrabexApplication.gAppContext);
							    Intent intent=new Intent(MainActivity.instance,LoginActivity.class);
							   
							    MainActivity.instance.finish();
							    mContext.startActivity(intent);
							    
							    if(((Activity)mContext).getParent()!=null){
							    	((Activity)mContext).getParent().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
							    }else{
							    	((Activity)mContext).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
							    }
							    
							}

					}
					
				});
		
		// Cancel only closes the dialog, with no other effect.
		builder.setNegativeButton(
				mContext.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1){
						dialog.dismiss();
					}	
		});

		Dialog noticeDialog=builder.create();
		noticeDialog.show();
		
	}

	
}
