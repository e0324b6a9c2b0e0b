package com.ralrabex.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在下层，Activity的内容在上层，打开时内容右移露出菜单
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu = null;
	private View mContent = null;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private boolean mMenuShowing = false;
	private float mDownX, mDownY;
	private int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuParams();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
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

	// 菜单打开时点内容区关闭；横向滑动打开/关闭(按touchModeAbove)
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing && isOnContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			return canSlide() && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = (ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1);
			if (mMenuShowing ? (isOnContent(mDownX) || dx < -mTouchSlop)
					: (canSlide() && dx > mTouchSlop)) {
				toggle();
			}
		}
		return true;
	}

	private boolean isOnContent(float x) {
		int menuWidth = getWidth() - mBehindOffset;
		return mMode == LEFT ? x > menuWidth : x < mBehindOffset;
	}

	private boolean canSlide() {
		if (mMenuShowing) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			// 边缘48dp内可滑出
			float margin = 48 * getResources().getDisplayMetrics().density;
			return mMode == LEFT ? mDownX < margin : mDownX > getWidth() - margin;
		}
		return false;
	}
}
