/*
 * Scrolls the note's comment box by hand from a drag. ACTION_DOWN stores the start Y on the owner,
 * and ACTION_CANCEL computes the drag distance and scrolls, clamped to the text. It returns false,
 * so the edit text still receives every event.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * 输入发表的评论后，滑动滚动条去查看在下边或上边的评论
 * 
 */
class ScrollTouchListener implements View.OnTouchListener {
    final NoteIssue owner;

    ScrollTouchListener(NoteIssue owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (owner.commentEditText != null) {
            // The text height is estimated as lineCount times lineHeight.
            int linemoise = owner.commentEditText.getLineHeight();
            int textlenth = owner.commentEditText.getLineCount()
                            * linemoise;
            int textheight = owner.commentEditText.getHeight();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.touchStartY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                owner.touchEndY = event.getY();
                // 记录当前的滚动位置
                owner.scrollPosition = owner.commentEditText.getScrollY();
                // movey is positive when the finger moved up.
                int movey = (int) (owner.touchStartY - owner.touchEndY);
                // Scrolling happens only when the text is taller than the box minus one line. For
                // example, with line height 20, 10 lines give 200 and the box is 100. With scrollY
                // 50, an 80 px upward drag gives 50+100+80 > 200, so the box snaps to 20+200-100 =
                // 120.
                if (textlenth > textheight - linemoise) {
                    if (owner.commentEditText.getScrollY() < 0
                            || (owner.touchEndY > owner.touchStartY && owner.commentEditText
                                    .getScrollY() < owner.touchEndY
                                    - owner.touchStartY)) {
                        // A scroll above the top, or a downward drag larger than the current
                        // scroll, snaps to the top.
                        owner.commentEditText.scrollTo(0, 0);
                    } else if (owner.scrollPosition + textheight > textlenth
                            + linemoise
                            || (owner.touchStartY > owner.touchEndY && owner.commentEditText
                                    .getScrollY() + textheight + movey > textlenth)) {
                        owner.commentEditText.scrollTo(0, linemoise
                                + (textlenth - textheight));
                    } else {
                        // Otherwise the box scrolls by exactly the drag distance.
                        owner.commentEditText.scrollBy(0,movey);
                    }
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

}
