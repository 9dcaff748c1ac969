package com.neusoft.html.elements.support.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture scaled to width x height, drawn offsetX right of the node's left edge. Without a
 * bitmap it takes no room and draws nothing.
 */
public class ImageObject extends GraphicsObject {
	public float height;
	private float mWidth;
	private float mOffsetX;
	private Bitmap mBitmap;

	public ImageObject(Bitmap bitmap, float offsetX, float width, float height) {
		mBitmap = bitmap;
		mOffsetX = offsetX;
		mWidth = width;
		this.height = height;
	}

	@Override
	public void paint(float x, float y, Canvas canvas, Paint paint) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, null,
					new RectF(x + mOffsetX, y, x + mOffsetX + mWidth, y + height), paint);
		}
	}

	@Override
	public void clear() {
		mBitmap = null;
	}
}
