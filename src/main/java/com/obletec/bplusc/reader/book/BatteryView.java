/*
 * Draws a battery icon on top of the ImageView's own drawing: an outlined body, a fill bar whose
 * length follows a 0–100 level, and a small terminal on the right. Geometry comes from the size
 * stored in onSizeChanged, while setLevel and setFillColor change state and request a redraw. One
 * Paint draws the outline, the fill and the terminal, so the fill color sets all three.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 电池视图
 */
public class BatteryView extends ImageView {
	private int height = 0;
	private int width = 0;
	private int levelCache = -1;
	private int level = 0;
	private Paint paint = new Paint();
	/**
	 * Horizontal margin and terminal width, set to a tenth of the view width. bodyHeight is a
	 * third of the height and is used as a half-height around the vertical center.
	 */
	private float padding = 0;
	private float bodyHeight = 0;
	/**
	 * 最小填充位置偏移
	 */
	private float minFillOffset = 1.8f;

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置进度条的颜色
	 * 
	 * @param color
	 *            要设置的颜色
	 */
	public void setFillColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 设置电量进度条的电量百分比
	 */
	public void setLevel(int level) {
		this.level = level;
		invalidate();
	}

	/**
	 * 画电池图片
	 * 
	 * @param canvas
	 *            画布
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = padding;
		float right = width - padding * 2;
		float top = height / 2f - bodyHeight - 1;
		float bottom = height / 2f + bodyHeight + 1;
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		// Example: width 100 and height 30 give padding 10 and bodyHeight 10, so the body runs
		// from x 10 to 80 and y 4 to 26. At level 50, left shifts to 11.8 and the fill ends at
		// 68.2 / 100 * 50 + 10.8 = 44.9. Levels of 96 and above skip the shift.
		if (level < 96)
			left += this.minFillOffset;
		canvas.drawRect(left + 1, top + 2, ((right - left) / 100) * level
				+ left - 1, bottom - 1, paint);
		// The terminal spans one padding width past the body and is inset vertically by 0.4 of
		// bodyHeight at each end.
		canvas.drawRect(right, top + .4f * bodyHeight, right + padding, bottom
				- .4f * bodyHeight, paint);
	}

	/**
	 * 更新尺寸
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param oldw
	 *            被修改前的宽度
	 * @param oldh
	 *            被修改前的高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		height = h;
		width = w;
		padding = width / 10f;
		bodyHeight = height / 3f;
	}
}
