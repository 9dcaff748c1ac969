/*
 * Receives selection events: touch down, highlight area changes, selection end.
 */
package com.neusoft.html;

import android.graphics.PointF;

public interface SelectStatusNotify {
    void onTouchDown();

    void onSelectAreaChanged(PointF beginPoint, float beginHeight, PointF endPoint, float endHeight);

    void onSelectEnd();

}
