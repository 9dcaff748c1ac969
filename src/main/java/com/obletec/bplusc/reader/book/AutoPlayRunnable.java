package com.obletec.bplusc.reader.book;

/**
 * Turns the page while autoplay is on.
 */
class AutoPlayRunnable implements Runnable {
    final BookReader reader;

    AutoPlayRunnable(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.autoPlayNext();
    }
}
