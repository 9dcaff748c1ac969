/*
 * Gives the note remove button a pressed background while touched and removes the note when the
 * finger lifts.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.norsavio.client.R;

/**
 * 点击和触摸删除按钮时，背景的变化
 * 
 */
class RemoveButtonTouchListener implements View.OnTouchListener {
    final NoteIssue owner;

    RemoveButtonTouchListener(NoteIssue owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // Returning true for every action consumes the whole touch stream, so removal happens here
        // on ACTION_UP and not through a click listener.
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            owner.removeButton.setBackgroundResource(R.drawable.shoppingcart_remove_button_press);
            break;

        case MotionEvent.ACTION_UP:
            owner.removeButton.setBackgroundResource(R.drawable.shoppingcart_remove_button);
            owner.removeNote();
            break;
        default:
            break;
        }
        return true;
    }
}
