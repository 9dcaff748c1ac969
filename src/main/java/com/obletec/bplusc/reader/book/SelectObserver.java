package com.obletec.bplusc.reader.book;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.html.SelectStatusNotify;

/**
 * Follows a text selection on the page: the pickers sit on the selection's ends, the share bar
 * hides while dragging and shows under the selection when it ends.
 */
class SelectObserver implements SelectStatusNotify {
    final ContentDisplayView view;

    SelectObserver(ContentDisplayView view) {
        this.view = view;
    }

    @Override
    public void onTouchDown() {
        view.shareToolBar.changeVisibility(View.GONE);
    }

    @Override
    public void onSelectAreaChanged(PointF beginPoint, float beginHeight, PointF endPoint,
            float endHeight) {
        view.beginPickerHeight = (int) beginHeight;
        view.endPickerHeight = (int) endHeight;
        place(view.beginPicker, beginPoint.x - view.pickerWidth, beginPoint.y - beginHeight);
        place(view.endPicker, endPoint.x, endPoint.y - endHeight);
    }

    private void place(View picker, float left, float top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picker.getLayoutParams();
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        picker.setLayoutParams(params);
    }

    @Override
    public void onSelectEnd() {
        view.layoutShareToolBar();
        view.shareToolBar.changeVisibility(View.VISIBLE);
    }
}
