/*
 * Handles taps and long presses on the reading page for text selection and the share gesture,
 * reading and writing state on the owning BookReader. A long press with no selection starts one. A
 * later long press inside the hit area, while the menu is shown, enters the share gesture: it sets
 * longPressActive and stores the press point. Single taps then either re-select inside shareRegion
 * or, during the share gesture, hide the share view. Flings and scrolls are reported as unhandled.
 */
package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.norsavio.client.R;

/**
 * 阅读页面的手势处理
 */
class ReaderGestureListener implements GestureDetector.OnGestureListener {
    final BookReader owner;

    ReaderGestureListener(BookReader owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Every down event is reported as consumed.
        return true;
    }

    /**
     * 飞翔动作事件 
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	
        // Flings are reported as unhandled, so this listener turns no pages itself.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // While the share gesture is active, further long presses are ignored.
        if (owner.longPressActive) {
            return;
        }
        // With no selection yet, the press selects the text under it.
        if (!owner.selection.isSelected()) {
            owner.startSelection(event);
            return;
        }
 
        if (owner.menuController != null && owner.menuController.isVisible()) {
            if (owner.selection == null
                    || owner.selection.isSelected()
                    || owner.selection.getRegion().contains(
                            (int)event.getX(), (int)event.getY())) {
                if (owner.menuController.isShown()
                        && owner.selection.isSelected()) {
                    // The share gesture starts only if the reader view is not busy and the hit
                    // tester places the press inside. The press coordinates are stored on the
                    // owner, and a short guide toast is shown.
                    if (!owner.readerView.isBusy()  && owner.hitTester.isInside(event)) {
                        owner.longPressActive = true;
                        owner.shareGestureActive = true;
                        owner.longPressX = event.getX();
                        owner.longPressY = event.getY();
                        Toast.makeText(owner,
                                       R.string.bookreader_share_guide,
                                       Toast.LENGTH_SHORT).show();
                    }
                
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * 点击屏幕动作事件
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap inside shareRegion re-runs select() on the current selection. This happens only
        // when the menu is shown, the ticket dialog is not showing, a share view exists, and no
        // share gesture is active.
        if (owner.menuController.isShown() && owner.selection.isSelected()
                && !owner.ticketDialog.isShowing() && owner.shareView != null
                && !owner.longPressActive
                && owner.shareRegion != null
                && owner.shareRegion.contains((int)event.getX(),
                        (int)event.getY())) {
            owner.selection.select();
            return true;
            
        } else if (owner.longPressActive
                && !owner.hitTester.isOutside(event)
                && owner.hitTester.isInside(event)) {
            // During the share gesture, a tap that the hit tester places inside, and not outside,
            // hides the share view and is consumed.
            owner.setShareVisible(false);
            return true;
        }
        // Any other tap is reported as unhandled.
        return false;
    }

}
