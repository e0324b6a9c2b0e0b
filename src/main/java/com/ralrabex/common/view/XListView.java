/*
 * ListView with a pull-down header and a load-more footer. onTouchEvent grows the header while the
 * list is at its top. On release it either starts a refresh, if the header was pulled past
 * mHeaderHeight, or collapses it. The footer calls onLoadMore when tapped or when scrolling
 * settles on the last row. The owner must call stopRefresh and stopLoadMore when its work ends,
 * because mRefreshing and mLoading block further pulls and loads until then.
 */
package com.ralrabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.liabarpersonal.R;

/**
 * 下拉刷新、点击(或滑到)底部加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger movement is divided by this, so a 90-pixel drag adds 50 pixels of header.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	private IXListViewListener mListener = null;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mFooterHint;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight = 0;
	/**
	 * -1 means no previous touch position; it is reset on every release.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false, mLoading = false, mPullLoad = false;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Both the release threshold and the height held during a refresh: 60 dp, or 120 pixels at
		// density 2.0.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header content starts collapsed to zero height.
		setHeaderHeight(0);
		// Added as not selectable, so the header takes list position 0.
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load-more stays off, with the footer content hidden, until the owner enables it.
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	// 是否显示底部"查看更多"
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderHint.setText(R.string.listview_header_ts1);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.listview_footer_ts1);
		mFooterProgress.setVisibility(View.GONE);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.listview_header_ts3);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while load-more is disabled, while a load is already running, or during a
		// refresh.
		if (!mPullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		// listview_header_ts3 is reused as the footer's busy text.
		mFooterHint.setText(R.string.listview_header_ts3);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights, such as from an upward drag, are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉时拉出头部
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The header follows the finger only at the top of the list; once open, it also
				// shrinks on upward moves, where deltaY is negative. The hint switches to ts2 once
				// the header is taller than mHeaderHeight.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.listview_header_ts2
						: R.string.listview_header_ts1);
			}
			break;
		// Covers UP, CANCEL and every other action. A header at 100 pixels against a 120-pixel
		// threshold snaps shut, while one at 130 starts a refresh and settles at 120.
		default:
			mLastY = -1;
			// 松开时超过头部高度则刷新
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is always passed on so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}

	// 滑到底部时加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer row; the
		// count check requires at least one data row between them.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
