package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.LayoutView;

/**
 * The reading panel of a book read offline (ContentDisplayView builds it when the book is not
 * online); it is handed the ComposedPage itself. Filled by the offline-reading issue: for now it
 * is the smallest panel that lets ContentDisplayView compile, and shows nothing.
 */
public class LocalBookReadPannel extends View implements LayoutView {

    public LocalBookReadPannel(Context context) {
        super(context);
    }

    public void clear() {
    }

    public Object getLayoutLibrary() {
        return null;
    }

    public float getLineHeight() {
        return 0;
    }

    public int[] getLocation() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location;
    }

    public String getSelectText() {
        return null;
    }

    public void registSelectObserver(Object l) {
    }

    public void setDragArea(int dragArea) {
    }

    public void setFontSize(float size) {
    }

    public void setLayoutScale(int winWidth, int winHeight, float left, float top, float right,
            float bottom) {
    }

    public void setLineSpace(float lineSpace) {
    }

    /**
     * content is the ComposedPage to show.
     */
    public void setPageContent(Object content, boolean isTagArray) {
    }

    public void setSelectAble(boolean selectAble) {
    }

    public void setTextColor(int textColor) {
    }

    public boolean setTouchSelect(MotionEvent event) {
        return false;
    }

    public boolean touchEvent(MotionEvent event) {
        return false;
    }
}
