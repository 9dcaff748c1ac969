/*
 * Contract for a reading view that lays out page content, applies text style and margins, and runs
 * touch-driven selection; loosely typed Object parameters are cast by implementations such as
 * ReadPannel.
 */
package com.neusoft.html;

import android.view.MotionEvent;

public interface LayoutView {
    void clear();

    Object getLayoutLibrary();

    float getLineHeight();

    int[] getLocation();

    String getSelectText();

    void registSelectObserver(Object l);

    void setDragArea(int dragArea);

    void setFontSize(float size);

    void setLayoutScale(int winWidth, int winHeight, float left, float top, float right, float bottom);

    void setLineSpace(float lineSpace);

    void setPageContent(Object content, boolean isTagArray);

    void setSelectAble(boolean selectAble);

    void setTextColor(int textColor);

    boolean setTouchSelect(MotionEvent event);

    boolean touchEvent(MotionEvent event);
}
