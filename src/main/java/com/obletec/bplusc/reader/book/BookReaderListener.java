/*
 * Turns reader gestures into BookReader page moves and keeps a saved offset to return to. A button
 * turn sets isButtonTurning before the page moves, so onPageChanged can store the new offset and
 * then clear the flag. The reset button jumps back to that saved offset only when no button turn
 * is pending.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.widget.ReaderGestureCallback;

class BookReaderListener implements ReaderGestureCallback {
	final BookReader reader;

	BookReaderListener(BookReader bookRead) {
		reader = bookRead;
	}

	@Override
	public void onPageChanged(int oldPage, int newPage) {
		if (reader.isButtonTurning && reader.pageView != null) {
			reader.savedOffset = reader.pageView.getCurrentOffset();
		}
		reader.updatePageIndex(newPage);
		reader.isButtonTurning = false;
	}

	@Override
	public void onButtonPressed(ReaderButton b) {
		switch (b) {
		default:
			break;
		case PREBUTTON:
			reader.isButtonTurning = true;
			reader.pageScrollX = 0;
			reader.pageScrollY = 0;
			reader.turnDirection = 1;
			reader.showPreviousPage();
			break;
		case NEXTBUTTON:
			reader.isButtonTurning = true;
			reader.showNextPage();
			break;
		case RESETBUTTON:
			if (!reader.isButtonTurning) {
				reader.jumpToOffset(reader.savedOffset, false, true);
			}
			break;
		}
	}

}
