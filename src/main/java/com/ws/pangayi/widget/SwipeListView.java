package com.ws.pangayi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ws.east_homemaking.R;

/**
 * A ListView whose rows (item_left followed by item_right) slide left to show item_right. The
 * width of item_right comes from the attribute right_width. Only one row is open at a time; a
 * rightward drag or a touch anywhere else closes it.
 */
public class SwipeListView extends ListView {

	private static final int MODE_NONE = 0;
	private static final int MODE_SWIPE = 1;
	private static final int MODE_LIST = 2;
	/** The gesture closes the open row and does nothing else. */
	private static final int MODE_CLOSE = 3;

	private int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScrollX;
	private int mMode = MODE_NONE;
	private View mTouchedRow;
	private View mShownRow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, 0);
		a.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMode = MODE_NONE;
			mTouchedRow = rowAt(mDownX, mDownY);
			mStartScrollX = mTouchedRow == null ? 0 : mTouchedRow.getScrollX();
			if (mShownRow != null) {
				if (mTouchedRow == mShownRow && mDownX >= getWidth() - mRightViewWidth) {
					// on the revealed part: its buttons get the touch
					break;
				}
				if (mTouchedRow != mShownRow) {
					hideRow(mShownRow);
				}
				mMode = MODE_CLOSE;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_NONE) {
				if (isHorizontalDrag(ev)) {
					mMode = MODE_SWIPE;
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mMode = MODE_LIST;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			if (mMode == MODE_NONE || (mMode == MODE_CLOSE && mTouchedRow == mShownRow)) {
				if (isHorizontalDrag(ev)) {
					if (mMode == MODE_NONE) {
						// the list stops treating this gesture as a press or a scroll
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					mMode = MODE_SWIPE;
					getParent().requestDisallowInterceptTouchEvent(true);
				} else if (mMode == MODE_NONE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mMode = MODE_LIST;
				}
			}
			if (mMode == MODE_LIST && mShownRow != null) {
				hideRow(mShownRow);
			}
			if (mMode == MODE_SWIPE) {
				int scrollX = mStartScrollX - (int) (ev.getX() - mDownX);
				mTouchedRow.scrollTo(Math.max(0, Math.min(scrollX, mRightViewWidth)), 0);
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int mode = mMode;
			mMode = MODE_NONE;
			if (mode == MODE_SWIPE) {
				if (mTouchedRow.getScrollX() > mRightViewWidth / 2) {
					if (mShownRow != null && mShownRow != mTouchedRow) {
						hideRow(mShownRow);
					}
					mTouchedRow.scrollTo(mRightViewWidth, 0);
					mShownRow = mTouchedRow;
				} else {
					hideRow(mTouchedRow);
				}
				return true;
			}
			if (mode == MODE_CLOSE) {
				if (mShownRow != null) {
					hideRow(mShownRow);
				}
				return true;
			}
		}
		if (mMode == MODE_CLOSE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return mTouchedRow != null && dx > mTouchSlop && dx > dy;
	}

	private View rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		return getChildAt(position - getFirstVisiblePosition());
	}

	private void hideRow(View row) {
		row.scrollTo(0, 0);
		if (row == mShownRow) {
			mShownRow = null;
		}
	}
}
