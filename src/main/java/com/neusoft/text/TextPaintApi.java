/*
 * Text-paint operations needed for measuring and styling text, with the typeface passed as Object;
 * FontPaint implements them on TextPaint.
 */
package com.neusoft.text;

import android.graphics.Paint;

public interface TextPaintApi {
    void setDensity(float density);

    void applyTypeface(Object typeface);

    Paint.FontMetrics getFontMetrics();

    void setTextSize(float textSize);

    void setFakeBoldText(boolean fakeBoldText);

    void setTextSkewX(float skewX);

    void setUnderlineText(boolean underlineText);

    void setColor(int textColor);

    float measureText(String text);

    float getTextSize();

}
