/*
 * Shows the app name with its installed version and closes with a slide animation, whether the
 * user taps the back button or presses the hardware Back key; both paths go through ExitActivity
 * so the transition is the same.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {
	private Button about_back_btn = null;
	private TextView about_name_tv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		about_back_btn = (Button) findViewById(R.id.about_back_btn);
		about_name_tv = (TextView) findViewById(R.id.about_name_tv);

		// 应用名称和版本号
		String versionName = "";
		try {
			// If the package lookup fails, versionName stays empty and the label ends in a bare
			// "V".
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		about_name_tv.setText(getString(R.string.app_name) + " V" + versionName);

		about_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
	}

	public void ExitActivity() {
		finish();
		// Called right after finish so the closing transition uses the slide resources instead of
		// the default animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
}
