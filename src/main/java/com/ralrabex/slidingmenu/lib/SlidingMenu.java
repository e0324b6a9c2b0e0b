package com.ralrabex.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在下层，Activity的内容在上层，打开时内容右移露出菜单
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;

	private View mMenu = null;
	private View mContent = null;
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuParams();
	}

	// 菜单只由菜单按钮开关，不处理滑动手势
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		updateMenuParams();
	}

	// 加载菜单布局
	public void setMenu(int res) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, 0);
		updateMenuParams();
	}

	// 把Activity的内容放到菜单上层(SLIDING_CONTENT)
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = contentParent.getChildAt(0);
		contentParent.removeView(mContent);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 打开或关闭菜单
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		if (mContent != null) {
			int shift = mMenuShowing ? getWidth() - mBehindOffset : 0;
			mContent.setTranslationX(mMode == LEFT ? shift : -shift);
		}
	}

	private void updateMenuParams() {
		if (mMenu != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (mMode == LEFT) {
				lp.rightMargin = mBehindOffset;
			} else {
				lp.leftMargin = mBehindOffset;
			}
			mMenu.setLayoutParams(lp);
		}
	}
}
