/*
 * Dialog in the CustomProgressDialog style that shows dialog_layout, with the given text placed in
 * msg_tv when it is constructed.
 */
package com.ralrabex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.liabarpersonal.R;

/**
 * 加载框：转圈和提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String content) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_layout);
		((TextView) findViewById(R.id.msg_tv)).setText(content);
	}
}
