package com.ws.pangayi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.east_homemaking.R;

import java.util.List;

/**
 * Shows one TextView per string, left to right, starting a new row when the next one does not fit.
 * Their look comes from the MyView attributes; a tap is reported with the string's position.
 */
public class MultipleTextView extends RelativeLayout {

	private int textColor;
	private float textSize;
	private int wordMargin;
	private int lineMargin;
	private int textBackground;
	private int textPaddingLeft, textPaddingRight, textPaddingTop, textPaddingBottom;
	private OnMultipleTVItemClickListener listener;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		textColor = a.getColor(R.styleable.MyView_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.MyView_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		wordMargin = a.getDimensionPixelSize(R.styleable.MyView_textWordMargin, 0);
		lineMargin = a.getDimensionPixelSize(R.styleable.MyView_textLineMargin, 0);
		textBackground = a.getResourceId(R.styleable.MyView_textBackground, 0);
		textPaddingLeft = a.getDimensionPixelSize(R.styleable.MyView_textPaddingLeft, 0);
		textPaddingRight = a.getDimensionPixelSize(R.styleable.MyView_textPaddingRight, 0);
		textPaddingTop = a.getDimensionPixelSize(R.styleable.MyView_textPaddingTop, 0);
		textPaddingBottom = a.getDimensionPixelSize(R.styleable.MyView_textPaddingBottom, 0);
		a.recycle();
	}

	/** Replaces the shown TextViews with one for each string. */
	public void setTextViews(List<String> dataList) {
		removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(dataList.get(i));
			tv.setTextColor(textColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (textBackground != 0) {
				tv.setBackgroundResource(textBackground);
			}
			tv.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			final int position = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMultipleTVItemClick(v, position);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(unspecified, unspecified);
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = placeRows(width, false);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeRows(r - l, true);
	}

	/**
	 * Walks the children in rows that fit the width; lays them out when layout is true. Returns
	 * the height the rows take, padding included.
	 */
	private int placeRows(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + lineMargin;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + wordMargin;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);
	}
}
