package com.ws.pangayi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ws.east_homemaking.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds a list (its child in the layout) between a header and a footer. The header sits above
 * the top edge (negative top margin); pulling the list down while it shows its first row brings
 * the header in, and letting go once the whole header is visible starts a refresh.
 */
public class PullToRefreshView extends LinearLayout {

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private int mHeaderViewHeight;
	private AdapterView<?> mAdapterView;
	private int mTouchSlop;
	private float mLastMotionY;
	private boolean mPulling;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.w_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mFooterView = inflater.inflate(R.layout.w_refresh_footer, this, false);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
		addView(mFooterView);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (y - mLastMotionY > mTouchSlop && canPull()) {
				mLastMotionY = y;
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// nothing below took the touch; follow it from here
			mLastMotionY = y;
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (y - mLastMotionY > mTouchSlop && canPull()) {
					mPulling = true;
					mLastMotionY = y;
				}
				return true;
			}
			int deltaY = (int) (y - mLastMotionY);
			mLastMotionY = y;
			int topMargin = Math.max(getHeaderTopMargin() + deltaY, -mHeaderViewHeight);
			setHeaderTopMargin(topMargin);
			if (topMargin >= 0) {
				mHeaderTextView.setText("松开后刷新");
			} else {
				mHeaderTextView.setText("下拉可以刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (getHeaderTopMargin() >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** A pull starts only when someone listens, no refresh runs and the list shows its top. */
	private boolean canPull() {
		if (!isEnablePullTorefresh() || mRefreshing || mAdapterView == null) {
			return false;
		}
		View child = mAdapterView.getChildAt(0);
		if (child == null) {
			return true;
		}
		return mAdapterView.getFirstVisiblePosition() == 0
				&& child.getTop() >= mAdapterView.getPaddingTop();
	}

	private void headerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** Hides the header again once the refreshed data has arrived. */
	public void onHeaderRefreshComplete() {
		if (mRefreshing) {
			mHeaderUpdateTextView.setText("最近更新："
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		}
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText("下拉可以刷新");
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	/** Shows or hides the footer under the list. */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Pulling refreshes once a header refresh listener is set. */
	public boolean isEnablePullTorefresh() {
		return mOnHeaderRefreshListener != null;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
