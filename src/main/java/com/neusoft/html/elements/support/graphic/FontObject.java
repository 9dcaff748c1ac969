package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One character, drawn with its text node's paint on a baseline ascent below the node's top.
 */
public class FontObject extends GraphicsObject {
	private String mText;
	private Paint mPaint;
	private float mAscent;

	public FontObject(String text, Paint paint, float ascent) {
		mText = text;
		mPaint = paint;
		mAscent = ascent;
	}

	@Override
	public void paint(float x, float y, Canvas canvas, Paint paint) {
		canvas.drawText(mText, x, y + mAscent, mPaint);
	}

	@Override
	public void clear() {
		mText = null;
		mPaint = null;
	}
}
