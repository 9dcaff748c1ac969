package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something a laid-out node paints; (x, y) is the top left corner of the node.
 */
public abstract class GraphicsObject {

	public abstract void paint(float x, float y, Canvas canvas, Paint paint);

	public abstract void clear();
}
