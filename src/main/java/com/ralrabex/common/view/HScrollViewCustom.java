/*
 * Horizontal scroll view that reports when scrolling has stopped and where it ended.
 * startScrollerTask records the position and posts a check every 50ms. The check repeats until two
 * readings match, then tells the listener whether it stopped at the left edge, right edge or in
 * between.
 */
package com.ralrabex.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 用于滚动事件监听操作
 */
public class HScrollViewCustom extends HorizontalScrollView {	
	private int newCheck = 50; // 延迟50ms启动runnable
	private int childWidth = 0,intitPosition;
	private OnScrollStopListner onScrollstopListner;

	public HScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//滚动动作监听器
	public interface OnScrollStopListner {
		void onScrollToLeftEdge();
		void onScrollStoped();

		void onScrollToMiddle();

		void onScrollToRightEdge();
	}
	
	public void setOnScrollStopListner(OnScrollStopListner listner) {
		onScrollstopListner = listner;
	}

	private Runnable scrollerTask = new Runnable() {
		public void run() {
			int newPosition = getScrollX();
			// Equal readings 50ms apart count as stopped; otherwise the new position is stored and
			// the check is posted again.
			if (intitPosition - newPosition == 0) {
				if (onScrollstopListner != null) {
					onScrollstopListner.onScrollStoped();

					Rect outRect = new Rect();

					HScrollViewCustom.this.getDrawingRect(outRect);  //获取布局容器的位置
					
					if (getScrollX() == 0) {
						onScrollstopListner.onScrollToLeftEdge(); // 滚动到左边

					} else if ((childWidth + getPaddingLeft() + getPaddingRight()) == outRect.right) {
						onScrollstopListner.onScrollToRightEdge(); // 滚动到右边

					} else {
						onScrollstopListner.onScrollToMiddle();
					}
				}
				
			} else {
				intitPosition = getScrollX();
				
				HScrollViewCustom.this.postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public void startScrollerTask() {
		intitPosition = getScrollX();

		HScrollViewCustom.this.postDelayed(scrollerTask, newCheck);

		checkTotalWidth();
	}

	private void checkTotalWidth() {
		// Summed only while zero, so the first measured total is kept afterwards.
		if (childWidth <= 0) {
			for (int i = 0; i < getChildCount(); i++) {
				childWidth += getChildAt(i).getWidth();
			}
		}
	}

}
