/*
 * Lets the signed-in account change its password: the modify button runs three field checks in
 * order, rejects a new password equal to the old one, then posts the old and new passwords to a
 * user or device endpoint chosen by the application's loginType. Both request methods store their
 * progress dialog in one shared field, which their callbacks cancel on success or failure. A
 * response flag of "0" writes the new password into the local user_info table and closes the
 * screen with a slide animation; the back button and the Back key close it the same way.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassActivity extends Activity 
{
	/**
	 * Filled in onCreate; every check and callback reads its toast strings through it, so none of
	 * them may run before onCreate.
	 */
	private Resources re  = null;
	private EditText modify_old_pass;
	private EditText modify_new_pass;
	private EditText modify_confirm_pass = null;
	private Button modify_btn;
	private Button modify_back_btn = null;

	/**
	 * Holds the dialog of whichever request method ran last; that request's callback cancels it.
	 */
	private CustomProgressDialog dialog = null;
	/**
	 * Scratch value overwritten by each Verification method; it keeps only the field checked last
	 * and carries nothing between checks.
	 */
	private String verificationStr = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to come before setContentView, or Android throws when the
    	// feature is requested.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_modify_pass);
        re = this.getResources();
        modify_old_pass    = (EditText)findViewById(R.id.modify_old_pass);
        modify_new_pass     = (EditText)findViewById(R.id.modify_new_pass);
        modify_confirm_pass = (EditText)findViewById(R.id.modify_confirm_pass);      
        modify_btn          = (Button)findViewById(R.id.modify_btn);
        modify_back_btn     = (Button)findViewById(R.id.modify_back_btn);
        
        modify_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// The && chain short-circuits, so the checks run old, new, confirm, and only the
				// first failing one shows its toast.
				if(VerificationOldPassword()&&
					VerificationNewPassword()&&
					VerificationConfirmPassword()){
					// Reached only after all three checks pass, so the new and confirm fields
					// already match here.
					if(modify_old_pass.getText().toString().equals(modify_new_pass.getText().toString())){
						Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_ts5));
					}else{
						// A loginType of "1" picks the device endpoint; any other value uses the
						// user endpoint.
						if(RalrabexApplication.gAppContext.loginType.equals("1")){
							toModifyDevPass();
						}else{
							toModifyPass();
						}
						
					}
					
					
				}
			}
		});
        
        modify_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
        
    }
    
    //验证原密码
    public boolean VerificationOldPassword(){
    	boolean result = false;
    	verificationStr =  modify_old_pass.getText().toString();
		// A return of 0 from Tools.isEmpty is taken as an empty field.
		if(Tools.isEmpty(verificationStr) == 0){			
			Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_ts1));
		}else{
			result = true;
		}
		return result;
    }
	
    //验证新密码   
    public boolean VerificationNewPassword(){
    	boolean result = false;
    	verificationStr =modify_new_pass.getText().toString();
		// Accepts 6 to 20 characters inclusive: "abcde" (5) or a 21-character entry shows ts2,
		// while "abcdef" passes.
		if(Tools.isEmpty(verificationStr) == 0||verificationStr.length()<6||verificationStr.length()>20){			
			Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_ts2));
		}else{
			result = true;
		}
		return result;
    }
    
    //验证确认密码  
    public boolean VerificationConfirmPassword(){
    	boolean result = false;
    	verificationStr = modify_confirm_pass.getText().toString();
		if(Tools.isEmpty(verificationStr) == 0){			
			Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_ts3));
		}else if(!verificationStr.equals(modify_new_pass.getText().toString())){
			Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_ts4));
		}else{
			result = true;
		}
		return result;
    }

    //修改密码
    public void toModifyPass(){
    	// With no network this method sends nothing and shows no dialog.
    	if(Tools.isNetwork(this)){
			dialog   = Tools.cereateProgressDialog(this,re.getString(R.string.modify_request_title),1);
			dialog.show();
			
			JSONObject registerJson = new JSONObject();
			try {
				// A JSONException here is only printed, so the request still goes out with
				// whatever keys were added.
				registerJson.put("userId",RalrabexApplication.gAppContext.userId);
				registerJson.put("oldPwd",modify_old_pass.getText().toString());
				registerJson.put("newPwd",modify_new_pass.getText().toString());
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();		
			post.post(Tools.getURL(registerJson,"user_updatep.do"),
					new ResponseResultHandler<String>(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							try {
								JSONObject resultJson = new JSONObject(t);
								// getString throws JSONException when flag is absent, which lands
								// in the catch and shows the generic failure toast.
								String resultCord = resultJson.getString("flag");
								// Flag "0" means success, "1" means the old password was rejected,
								// and any other flag shows the generic failure.
								if(resultCord.equals("0")){//修改密码成功
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_success_title));
									// The local update runs before finish, while the new-password
									// field still holds the text that was sent.
									UpdatePass();
									ExitActivity();
								}else if(resultCord.equals("1")){								
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_oldpass_error_title));								
								}else{
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
								}
							} catch (JSONException e) {
								Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
								e.printStackTrace();
							}					
						}		
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
						}				
			});	
		}
    }
    
    //修改设备密码
    public void toModifyDevPass(){
    	if(Tools.isNetwork(this)){
			dialog   = Tools.cereateProgressDialog(this,re.getString(R.string.modify_request_title),1);
			dialog.show();
			
			JSONObject registerJson = new JSONObject();
			try {
				// Sends the same userId value, but under the key devId, with the URL built by
				// getURL2 instead of getURL.
				registerJson.put("devId",RalrabexApplication.gAppContext.userId);
				registerJson.put("oldPwd",modify_old_pass.getText().toString());
				registerJson.put("newPwd",modify_new_pass.getText().toString());
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();		
			post.post(Tools.getURL2(registerJson,"dev/updatePwd.do"),
					new ResponseResultHandler<String>(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							try {
								JSONObject resultJson = new JSONObject(t);
								String resultCord = resultJson.getString("flag");
								if(resultCord.equals("0")){//修改密码成功
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_success_title));
									UpdatePass();
									ExitActivity();
								}else if(resultCord.equals("1")){								
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_oldpass_error_title));								
								}else{
									Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
								}
							} catch (JSONException e) {
								Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
								e.printStackTrace();
							}					
						}		
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(ModifyPassActivity.this,re.getString(R.string.modify_pass_failure_title));
						}				
			});	
		}
    }
    
    
    //更新数据库中的用户密码（单引号转义，防止SQL注入）
    public void UpdatePass(){
    	// Each single quote in the values is doubled before being placed in the literal, so a
    	// password O'k appears as O''k in the SQL text and is stored as O'k. Only rows with
    	// isSavePass='0' change; if none match, the statement changes nothing.
    	String sql = "update user_info set password='"+modify_new_pass.getText()
		  .toString().replace("'", "''")+"' where userId ='"
		  +String.valueOf(RalrabexApplication.gAppContext.userId).replace("'", "''")+"' and isSavePass='0'";
    	RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
    }
    
    //退出Activity
    public void  ExitActivity(){
		this.finish();
		// Called right after finish so the exit uses the slide-left animation pair instead of the
		// default transition.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		// Returns false for every key, including Back after the screen has already been finished.
		return false;
	}
    
}
