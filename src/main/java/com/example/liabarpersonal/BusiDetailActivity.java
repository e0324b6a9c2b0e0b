package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情界面
 */
@SuppressLint("SetJavaScriptEnabled") 
public class BusiDetailActivity extends Activity{
	private ProgressWebView busi_detail_webView = null;
	private RelativeLayout busi_detail_relative = null;
	private Button busi_back_btn = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_detail);
		busi_detail_webView = (ProgressWebView) findViewById(R.id.busi_detail_webView);
		busi_detail_relative = (RelativeLayout) findViewById(R.id.busi_detail_relative);
		busi_back_btn = (Button) findViewById(R.id.busi_back_btn);
		busi_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		/*************************初始化webView*************************/
		busi_detail_webView.getSettings().setJavaScriptEnabled(true);
		//双击全屏适应界面宽度
		busi_detail_webView.getSettings().setUseWideViewPort(true);
		//启用内置缩放控件
		busi_detail_webView.getSettings().setBuiltInZoomControls(true);
		/*********************加载链接*********************/
		JSONObject busiJson = new JSONObject();
		try {
			// If the extra is absent, getStringExtra gives null and put leaves no mobile key in
			// the JSON.
			busiJson.put("mobile",getIntent().getStringExtra("mobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Tools.getURL(busiJson, "act_home.do");
		/**设置背景色为透明色*/ 
		busi_detail_webView.setBackgroundColor(0);
		// webView的setDownloadListener监听  
		busi_detail_webView.setDownloadListener(new DownloadListener() {  
			
		   // 下载的动作  
		   public void onDownloadStart(String url, String userAgent,  
		           String contentDisposition, String mimetype,  
		           long contentLength) {  
		       // 仅处理http链接  
			   if(url!=null && url.startsWith("http://")){
				   // 交给系统浏览器下载  
				   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				   // 启动intent意图；  
				   startActivity(intent);  
			   }
		   }
		}); 
		// 当打开电话时：链接为tel：+号码，这个时候可以用Webview直接打开拨号程序
		busi_detail_webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					BusiDetailActivity.this.startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL itself; the else branch
				// loads it in the same view.
				return true;
			}
		});
		busi_detail_webView.loadUrl(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕方向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			busi_detail_relative.setVisibility(View.GONE);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			busi_detail_relative.setVisibility(View.VISIBLE);
		}
	}
	/**退出*/ 
	public void ExitActivity(){
		// Web history goes back first, and the activity closes only when there is none left.
		if (busi_detail_webView.canGoBack()) {
			busi_detail_webView.goBack();
		}else{
			this.finish();
			BusiDetailActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		// Returns false without calling super, so no key-up reaches the default handling.
		return false;
	}
}
