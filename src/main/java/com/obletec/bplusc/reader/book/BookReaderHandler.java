package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the store's replies to the reader: what is the request kind, arg1 the result code (arg2
 * for an image download, 1), obj the reply.
 */
class BookReaderHandler extends Handler {
    final BookReader reader;

    BookReaderHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (BookReader.getInstance() == reader) {
            reader.handleResult(msg.what, String.valueOf(msg.what == 1 ? msg.arg2 : msg.arg1),
                    msg.obj);
        }
    }
}
