package com.obletec.bplusc.reader;

/**
 * Told of a reader's bar buttons that act on the content: the left button, the month ticket,
 * the next and previous chapter and pause.
 */
public interface ReaderEventListener {
    void onLeftClick(ReaderButton button);

    void onMonthTicketClick(ReaderButton button);

    void onNextChapter(ReaderButton button);

    void onPrevChapter(ReaderButton button);

    void onTogglePause(ReaderButton button);
}
