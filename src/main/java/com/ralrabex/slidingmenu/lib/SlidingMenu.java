/*
 * Sliding menu layout with the menu view behind at index 0 and the activity content on top.
 * Opening shifts the content sideways by the layout width minus mBehindOffset and shows the menu.
 * onInterceptTouchEvent and onTouchEvent share mSwiping and mSwipeAllowed, both driven by
 * checkSwipe. Call setMenu and attachToActivity before toggle, which uses mMenu without a check.
 */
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
	/**
	 * Any other mode value mirrors the layout to the right edge.
	 */
	public static final int LEFT = 0;

	private View mMenu = null;
	private View mContent = null;
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private boolean mMenuShowing = false;
	private int mTouchMode = 0;
	private final int mTouchSlop;
	/**
	 * 48 dp in pixels, e.g. 96 px at density 2; in touch mode 0 a down event within this distance
	 * of the menu side may start a swipe.
	 */
	private final int mEdgeWidth;
	private float mDownX, mDownY;
	private boolean mSwipeAllowed = false;
	private boolean mSwiping = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuParams();
	}

	// 0: 从内容左边缘开始的滑动打开菜单; 1: 内容上任意位置的滑动都可以
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	// 横向滑动超过一段距离后接管这次触摸，竖向拖动和点击留给内容
	private boolean checkSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			float edge = mMode == LEFT ? mDownX : getWidth() - mDownX;
			mSwipeAllowed = mMenuShowing || mTouchMode == 1 || edge <= mEdgeWidth;
			break;
		case MotionEvent.ACTION_MOVE:
			// Flips the sign for the right-side mode so that a positive dx always means moving
			// toward opening.
			float dx = (ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1);
			if (mSwipeAllowed && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (dx > 0) != mMenuShowing) {
				mSwiping = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return mSwiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean swiping = checkSwipe(ev);
		// mSwiping is cleared here on release because checkSwipe ignores ACTION_UP.
		if (swiping && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mSwiping = false;
			toggle();
		}
		// Returning true for an allowed gesture keeps later events of the same touch coming here
		// until it turns into a swipe.
		return swiping || mSwipeAllowed;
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
		// Inflated against this layout only for its params, then added at index 0 so it stays
		// below the content.
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, 0);
		updateMenuParams();
	}

	// 把Activity的内容放到菜单上层(SLIDING_CONTENT)
	public void attachToActivity(Activity activity, int slideStyle) {
		// Expects setContentView to have run: the first child of the content frame moves into this
		// layout, and this layout takes its place. The child must be removed before addView, since
		// a view can have only one parent.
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
			// Example: width 1080 and offset 200 give a shift of 880 px, matching the menu width
			// set in updateMenuParams.
			int shift = mMenuShowing ? getWidth() - mBehindOffset : 0;
			mContent.setTranslationX(mMode == LEFT ? shift : -shift);
		}
	}

	/**
	 * Puts the margin on the side away from the menu, so the menu's visible width is the layout
	 * width minus mBehindOffset.
	 */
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
