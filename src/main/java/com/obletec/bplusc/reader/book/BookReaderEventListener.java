/*
 * Forwards each reader button event to the matching handler on the owning BookReader and passes
 * the button through unchanged. The pause toggle is the only event that does more than forward.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderEventListener;

/**
 * 阅读器事件处理
 * 
 */
class BookReaderEventListener implements ReaderEventListener {
    final BookReader owner;

    BookReaderEventListener(BookReader owner) {
        this.owner = owner;
    }

    @Override
    public void onLeftClick(ReaderButton button) {
        owner.onClickLeft(button);
    }

    @Override
    public void onMonthTicketClick(ReaderButton button) {
        owner.onClickMonthTikectButton(button);
    }

    @Override
    public void onNextChapter(ReaderButton button) {
        owner.onPlayNextChapter(button);
    }

    @Override
    public void onPrevChapter(ReaderButton button) {
        owner.onPlayPrevChapter(button);
    }

    @Override
    public void onTogglePause(ReaderButton button) {
        owner.onPlayTogglePause(button);
        // Runs after the owner has toggled playback, so the play state is refreshed with false
        // from the toggled state.
        owner.updatePlayState(false);
    }
}
