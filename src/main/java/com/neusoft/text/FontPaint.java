/*
 * TextPaint that fulfils TextPaintApi, with the remaining methods inherited from Paint; setDensity
 * writes TextPaint's public density field, and applyTypeface casts its argument, so callers must
 * pass a Typeface.
 */
package com.neusoft.text;

import android.graphics.Typeface;
import android.text.TextPaint;

public class FontPaint extends TextPaint implements TextPaintApi {
    private FontStyle style = FontStyle.COMMON;

    public FontPaint(int flags) {
        super(flags);
    }

    /* (non-Javadoc)
     * @see com.neusoft.text.TextPaintApi#setDensity(float)
     */
    @Override
    public void setDensity(float density) {
        this.density = density;
    }

    /* (non-Javadoc)
     * @see com.neusoft.text.TextPaintApi#applyTypeface(java.lang.Object)
     */
    @Override
    public void applyTypeface(Object typeface) {
        super.setTypeface((Typeface) typeface);
    }
}
