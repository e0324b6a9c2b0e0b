/*
 * Shows and edits the signed-in user's profile. On creation it posts user_inf.do, fills the fields
 * from the returned "results" object and sets isSuccess; after that, the save button validates the
 * email and posts the edited object to user_edit.do. Once results is loaded, tapping either avatar
 * opens a photo menu, and setPhotoType starts the gallery or the camera. The picked image goes
 * through a square crop and corner rounding, then UploadFile sends it on a worker thread, which
 * reports back through mHandel's UPDATE or FAILURE messages. The shared context's userId, username
 * and imgUrl are read and written throughout, and SaveHeadPhoto mirrors imgUrl into the local
 * user_info table.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.BitmapUtils;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {
	private Resources re = null;
	private PopMenuActivity popMenu = null;
	private CustomProgressDialog dialog = null;
	/**
	 * Holds the "results" object from user_inf.do and stays null until a fetch returns flag "0";
	 * the photo, avatar and save actions all return early while it is null. SaveUserInfo writes
	 * the edits into this same object and posts it whole, so any server fields not edited here are
	 * sent back as they were received.
	 */
	private JSONObject results=null;
	private Button personal_back_btn = null;
	private AsyncImageView faceImage = null;
	private ImageView photoImage = null;
	private TextView personal_mobile_tv = null;
	private EditText personal_email_et = null;
	private EditText personal_address_et = null;
	private EditText personal_name_et=null;
	private EditText personal_realName_et=null;
	private Button personal_save_btn = null;
	/**
	 * Set only by VerificationEmail, after full-width at signs are replaced, and read by
	 * SaveUserInfo, so a save must follow a verification to send the current text.
	 */
	private String emailStr = "";
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	/* 拍照保存的文件名 */
	private static final String IMAGE_FILE_NAME = "headPhoto.png";
	/**
	 * Holds the cropped, rounded bitmap that the upload thread encodes and the UPDATE handler
	 * displays; maxPhoto only copies it after a successful upload.
	 */
	public Bitmap photo = null;
	public Bitmap maxPhoto = null;
	private Handler mHandel = null;
	/**
	 * Message codes that UploadFile sends from its worker thread to mHandel.
	 */
	private final int UPDATE = 0;
	private final int FAILURE = 1;
	public String lat = "0";
	public String lng = "0";
	/**
	 * Becomes true after the first fetch that returns flag "0"; until then the save button retries
	 * the fetch instead of saving.
	 */
	private boolean isSuccess = false;
	public static PersonalActivity instance=null; 
	/** Called when the activity is first created. */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);

		re = getResources();
		popMenu = new PopMenuActivity();

		personal_save_btn = (Button) findViewById(R.id.personal_save_btn);
		personal_back_btn = (Button) findViewById(R.id.personal_back_btn);
		faceImage = (AsyncImageView) findViewById(R.id.faceImage);
		photoImage = (ImageView) findViewById(R.id.photoImage);
		personal_mobile_tv = (TextView) findViewById(R.id.personal_mobile_tv);
		personal_email_et = (EditText) findViewById(R.id.personal_email_et);
		personal_name_et = (EditText) findViewById(R.id.personal_name_et);
		personal_realName_et=(EditText) findViewById(R.id.personal_realName_et);
		personal_address_et = (EditText) findViewById(R.id.personal_address_et);
		faceImage.picId=R.drawable.user;
		// "-1" is the same value the UPDATE handler treats as having no image URL.
		faceImage.setUrl("-1");

		personal_save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 在这里判断电子邮件是否为空，是否符合规范
				if (isSuccess) {
					if (VerificationEmail()) {
						SaveUserInfo();
					}
				} else {
					RequestUserInfo();
				}
			}
		});

		photoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				// Nothing happens until the profile has loaded, because the upload later requires
				// results to be non-null.
				if(results==null){
					return;
				}
				if (Tools.isNetwork(PersonalActivity.this)) {
					popMenu.popPhotoMenu(PersonalActivity.this, photoImage);
				}
			}
		});

		faceImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(results==null){
					return;
				}
				if (Tools.isNetwork(PersonalActivity.this)) {
					popMenu.popMaxPhotoMenu(PersonalActivity.this, faceImage);
				}
			}
		});

		personal_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});

		// The handler is created on the UI thread, so handleMessage runs there; this is why
		// UploadFile sends messages instead of touching views from its own thread.
		mHandel = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE:
					// The avatars are only updated when imgUrl is not "-1", but SaveHeadPhoto and
					// the success toast run in either case.
					if (!RalrabexApplication.gAppContext.imgUrl.equals("-1")) {
						maxPhoto = photo;
						faceImage.setImageBitmap(photo);
						MainActivity.instance.main_head_iv.setImageBitmap(photo);
					}
					SaveHeadPhoto();
					Tools.showToast(PersonalActivity.this, re
							.getString(R.string.personal_upload_success_title));
					break;
				case FAILURE:
					Tools.showToast(PersonalActivity.this, re
							.getString(R.string.personal_upload_failure_title));
					break;
				}
			}
		};

		// The fetch is asynchronous; its callbacks run after onCreate has returned and instance
		// has been set.
		RequestUserInfo();
		instance=this;
	}

	// 在这里判断电子邮件是否符合规范 ,返回true表示符合规范，返回false表示不符合规范
	public boolean VerificationEmail() {
		boolean flag = true;
		emailStr = personal_email_et.getText().toString();
		// 查询中文全角@符号
		if (emailStr.indexOf("＠") != -1) {
			emailStr = emailStr.replace("＠", "@");
		}
		// Validation fails only when Tools.isEmpty returns nonzero and Tools.isEmail also rejects
		// the text; otherwise the method returns true.
		if (Tools.isEmpty(emailStr) != 0 && !Tools.isEmail(emailStr)) {
			flag = false;
			Tools.showToast(this, re.getString(R.string.personal_email_ts));
		}
		return flag;
	}

	public void RequestUserInfo() {
		if (Tools.isNetwork(PersonalActivity.this)) {
			dialog = Tools.cereateProgressDialog(PersonalActivity.this, re
					.getString(R.string.personal_request_title), 1);
			dialog.show();
			JSONObject userJson = new JSONObject();
			try {
				userJson.put("userId", RalrabexApplication.gAppContext.userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(userJson, "user_inf.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject resultJson = new JSONObject(t);
								// Any other flag leaves the fields blank and isSuccess false, with
								// no message. A missing key makes getString throw JSONException,
								// which shows the error toast.
								if (resultJson.getString("flag").equals("0")) {
									results = resultJson
											.getJSONObject("results");
									personal_mobile_tv
											.setText(RalrabexApplication.gAppContext.username);
									personal_email_et.setText(results
											.getString("email"));
									personal_name_et.setText(results.getString("name"));
									personal_realName_et.setText(results.getString("realName"));
									personal_address_et.setText(results.getString("address"));
									// imgUrl is stored in the shared context first, so both
									// avatars and SaveHeadPhoto use the same value.
									RalrabexApplication.gAppContext.imgUrl = results
											.getString("imgUrl");
									faceImage
											.setUrl(RalrabexApplication.gAppContext.imgUrl);
									MainActivity.instance.main_head_iv.setUrl(RalrabexApplication.gAppContext.imgUrl);
									SaveHeadPhoto();
									isSuccess = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(PersonalActivity.this, re.getString(R.string.request_error_title));
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(PersonalActivity.this, re.getString(R.string.request_error_title));
						}
					});
		}
	}	
	public void SaveUserInfo() {
		// Reaching this point requires a loaded profile; isSuccess normally guarantees one, but
		// the check stands on its own.
		if (results==null) {
			return;
		}
		if (Tools.isNetwork(PersonalActivity.this)) {
			dialog = Tools.cereateProgressDialog(PersonalActivity.this, re
					.getString(R.string.personal_save_title), 1);
			dialog.show();
			try {
				// This overwrites any userId the server returned with the context's userId.
				results.put("userId", RalrabexApplication.gAppContext.userId);
				results.put("email", emailStr);
				results.put("address", personal_address_et.getText().toString());
				results.put("name", personal_name_et.getText().toString());
				results.put("realName", personal_realName_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(results, "user_edit.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							try {
								JSONObject resultJson = new JSONObject(t);
								// On flag "0" the screen closes; on any other flag, a parse error
								// or a network failure, it shows the failure toast and stays open.
								if (resultJson.getString("flag").equals("0")) {
									Tools.showToast(PersonalActivity.this, re
											.getString(R.string.personal_save_success_title));
									ExitActivity();
								} else {
									Tools.showToast(PersonalActivity.this, re
											.getString(R.string.personal_save_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(PersonalActivity.this, re
										.getString(R.string.personal_save_failure_title));
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(PersonalActivity.this, re
									.getString(R.string.personal_save_failure_title));
						}
					});
		}
	}
	/**
	 * A value of 0 opens the gallery and 1 opens the camera; any other value does nothing.
	 */
	public void setPhotoType(int which) {
		switch (which) {
		case 0:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case 1:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is only told to write to headPhoto.png on external storage when storage
			// is present; the camera branch of onActivityResult reads that same path and shows a
			// toast when storage is absent.
			if (Tools.hasSdcard()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except a cancel is processed. The chain runs pick or capture, then crop, then
		// the crop result goes to getImageToView.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/headPhoto.png");
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Tools.showToast(PersonalActivity.this, re
							.getString(R.string.personal_file_null_title));
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 开始剪切照片
	public void startPhotoZoom(Uri uri) {
		// The crop asks for a 1:1 image at faceImage's current pixel size. It also sets
		// return-data, so the bitmap comes back in the result extras under "data", which
		// getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", faceImage.getWidth());
		intent.putExtra("outputY", faceImage.getHeight());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// The corners are rounded with a radius of 30 before the bitmap is shown or uploaded.
			photo = BitmapUtils.getCornerBitmap(photo, 30f);
			if (results!=null&&Tools.isNetwork(PersonalActivity.this)) {
				dialog = Tools.cereateProgressDialog(PersonalActivity.this, re
						.getString(R.string.personal_upload_photo_ts), 1);
				dialog.show();
				// The upload runs on its own thread because Android does not allow network I/O on
				// the main thread.
				new Thread() {
					public void run() {
						UploadFile(new ByteArrayInputStream(BitmapUtils
								.Bitmap2Bytes(photo)));
					}
				}.start();
			}

		}
	}

	/**
	 * The request body is the text "mobile=<username>&photos=" followed by the raw encoded bitmap
	 * bytes, copied in 1024-byte chunks. Each path ends by cancelling the dialog and sending
	 * UPDATE or FAILURE to mHandel.
	 */
	public void UploadFile(InputStream filestream) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://www.app-server.example/app/user_photo.do");
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();
			StringBuilder sb = new StringBuilder("mobile="
					+ RalrabexApplication.gAppContext.username + "&photos=");
			OutputStream out = conn.getOutputStream();
			DataOutputStream outStream = new DataOutputStream(out);
			outStream.write(sb.toString().getBytes());
			byte[] buffer = new byte[1024];
			int len;
			while ((len = filestream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
			outStream.close();
			// Only a 200 response is read; any other status sends FAILURE.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (dialog != null) {
					dialog.cancel();
				}
				InputStream inStrm = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStrm, "UTF-8"));
				// Only the first line of the reply is parsed as JSON. If flag is "0", its "result"
				// value becomes the new imgUrl before UPDATE is sent.
				String temp = reader.readLine();
				if (temp != null) {
					JSONObject imageJson = new JSONObject(temp);
					if (imageJson.getString("flag").equals("0")) {
						RalrabexApplication.gAppContext.imgUrl = imageJson
								.getString("result");
						mHandel.sendEmptyMessage(UPDATE);
					} else {
						mHandel.sendEmptyMessage(FAILURE);
					}
				} else {
					mHandel.sendEmptyMessage(FAILURE);
				}
				inStrm.close();
			} else {
				if (dialog != null) {
					dialog.cancel();
				}
				mHandel.sendEmptyMessage(FAILURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.cancel();
			}
			mHandel.sendEmptyMessage(FAILURE);
		} finally {
			// The connection is disconnected whether the upload succeeded or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * Keeps the local user_info row's imgUrl in step with the shared context; it runs after each
	 * successful fetch and on every UPDATE message. String.valueOf turns a null imgUrl or userId
	 * into the text "null".
	 */
	public void SaveHeadPhoto() {
		// 单引号转义，防止SQL注入
		String sql = "update user_info set imgUrl='"
				+ String.valueOf(RalrabexApplication.gAppContext.imgUrl).replace("'", "''") + "' where userId='"
				+ String.valueOf(RalrabexApplication.gAppContext.userId).replace("'", "''") + "'";
		RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
	}
	
	/**
	 * Closes the screen with a slide animation. It returns false, which onKeyUp passes on as its
	 * own result for the back key.
	 */
	public boolean ExitActivity() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return ExitActivity();
		}
		return false;
	}
	
	/**
	 * Sends the device to the home screen in a new task without finishing this activity, and
	 * always returns true.
	 */
	public boolean BackDesktop() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		return true;
	}
}
