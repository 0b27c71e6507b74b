package com.ws.pangayi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a square clip frame in its centre (80% of the smaller side); the area outside
 * the frame is dimmed. clip() returns the part of the shown image inside the frame.
 */
public class ClipImageView extends ImageView {

	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint();

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(0xFFFFFFFF);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
	}

	private Rect getFrame() {
		int side = Math.min(getWidth(), getHeight()) * 4 / 5;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect frame = getFrame();
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, frame.top, mShadePaint);
		canvas.drawRect(0, frame.bottom, w, h, mShadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, mShadePaint);
		canvas.drawRect(frame, mFramePaint);
	}

	/** Draws the image as it is displayed and cuts out the framed square. */
	public Bitmap clip() {
		Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shown);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.concat(getImageMatrix());
			drawable.draw(canvas);
		}
		Rect frame = getFrame();
		return Bitmap.createBitmap(shown, frame.left, frame.top, frame.width(), frame.height());
	}
}
