/*
 * Each time it runs, shows the download_notenough_space string through ErrorMessages, with the
 * BookReader as context.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

/**
 * 提示下载空间不足
 */
class NotEnoughSpaceRunnable implements Runnable {
    final BookReader owner; 

    NotEnoughSpaceRunnable(BookReader owner) { 
        this.owner = owner;
    }

    @Override
    public void run() {
        ErrorMessages.showMessage(owner.getString(R.string.download_notenough_space), owner);
    }
}
