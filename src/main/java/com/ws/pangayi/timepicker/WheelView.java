/*
 * Custom view that draws up to seven adapter items around the current index and turns with
 * vertical drags. Touch moves go to doScroll, which adds up a pixel offset, turns every full item
 * height into a change of current item and keeps the remainder for drawing. Lifting the finger
 * snaps the wheel to the nearest item. Every change of current item goes through setCurrentItem,
 * which wraps or refuses out-of-range indexes and notifies the changing listeners; this is how
 * WheelMain keeps the day wheel in step.
 */
package com.ws.pangayi.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items with the current one in the middle (with the label beside it).
 * A vertical drag turns it item by item: dragging down brings earlier items to the middle.
 */
public class WheelView extends View {

	/** Text size in pixels; WheelMain sets it from the screen height. */
	public static int TEXT_SIZE = 24;
	/**
	 * The measured height has room for this many rows; onDraw also draws one extra row above and
	 * below so partly scrolled items show at the edges.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	/**
	 * Notified on every change of current item, whether it comes from code or from a drag.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private float lastTouchY;
	/** How far the items are drawn off their places, less than one item height. */
	private float scrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		itemsPaint.setColor(0xFF999999);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF333333);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item (wrapped on a cyclic wheel) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps in both directions: with 12 items, -1 becomes 11 and 13 becomes 1. Java's %
			// keeps the sign of index, so count is added before the second %.
			index = (index % count + count) % count;
		}
		// Setting the index the wheel already shows fires no listener and does not redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size, so 57-pixel text gives 114-pixel rows; all row
		// arithmetic in this class depends on this value.
		return TEXT_SIZE * 2;
	}

	/** The text of the item index places away from the start, or null where there is none. */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		// The width holds the widest item in digit widths, plus twice the label width and one text
		// size of margin. Four 30-pixel digits and a 60-pixel label at 57-pixel text give 120 +
		// 120 + 57 = 297 pixels plus padding.
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		float textWidth = valuePaint.measureText("0") * maxLength;
		if (label != null) {
			textWidth += valuePaint.measureText(label) * 2;
		}
		int width = (int) textWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		// The height shows VISIBLE_ITEMS rows, for example 5 × 114 = 570 pixels plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// Moves the baseline so the middle of the text sits on y. Ascent is negative and descent
		// positive, so the negated mean of the two moves the baseline down.
		float textOffset = -(itemsPaint.ascent() + itemsPaint.descent()) / 2;
		// half is 3 for five visible rows, so items currentItem-3 through currentItem+3 are drawn,
		// and rows that fall outside the view are clipped.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Row i is drawn i item heights from the centre, moved by the drag offset that has not
			// yet settled.
			float y = centerY + i * itemHeight + scrollingOffset + textOffset;
			if (i == 0) {
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, centerX, y, valuePaint);
				if (label != null) {
					valuePaint.setTextAlign(Paint.Align.LEFT);
					// The label begins a quarter of the text size to the right of the centred
					// value's right edge.
					canvas.drawText(label, centerX + valuePaint.measureText(text) / 2 + TEXT_SIZE / 4, y,
							valuePaint);
				}
			} else {
				canvas.drawText(text, centerX, y, itemsPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// settle on the item nearest the middle
			int itemHeight = getItemHeight();
			// After doScroll the remainder is less than one row, and more than half a row counts
			// as one more step: +60 pixels with 114-pixel rows moves to the previous item.
			if (scrollingOffset > itemHeight / 2f) {
				setCurrentItem(currentItem - 1);
			} else if (scrollingOffset < -itemHeight / 2f) {
				setCurrentItem(currentItem + 1);
			}
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** Moves the items by delta pixels, changing the current item for every item height passed. */
	private void doScroll(float delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// The cast truncates toward zero, so a 250-pixel pull with 114-pixel rows gives 2 steps
		// and leaves 22 pixels; upward drags give negative steps and negative remainders.
		int steps = (int) (scrollingOffset / itemHeight);
		scrollingOffset -= steps * itemHeight;
		// A downward drag makes the offset positive, which lowers the index and brings earlier
		// items to the middle.
		int pos = currentItem - steps;
		if (!isCyclic) {
			pos = Math.max(0, Math.min(pos, count - 1));
			// no turning past the first or the last item
			if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
				// The leftover offset is dropped at either end so the first or last item is not
				// drawn shifted toward the empty side.
				scrollingOffset = 0;
			}
		}
		setCurrentItem(pos);
		invalidate();
	}
}
