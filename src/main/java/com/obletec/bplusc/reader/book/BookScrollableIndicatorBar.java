/*
 * Shows reading progress for a book page as a 0–100 percentage on the seek bar and two labels, and
 * enables or dims the next and previous buttons according to the page's neighbours. updatePage
 * derives both from a ComposedPage, and setReadProgress and setButtonEnabled can also be called on
 * their own.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.compose.ComposedPage;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

/**
 * 阅读进度指示栏
 */
public class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {

	public BookScrollableIndicatorBar(Context context) {
		super(context);
		initButton(ReaderButton.NEXTBUTTON);
		initButton(ReaderButton.PREBUTTON);
	}

	public BookScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initButton(ReaderButton.NEXTBUTTON);
		initButton(ReaderButton.PREBUTTON);
	}

	@Override
	protected void initSeekBar() {
		// The maximum of 100 matches the integer percent range that setReadProgress receives.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	}

	public void setReadProgress(int persent) {
		seekBar.setProgress(persent);
		updateProgress(persent, 0);
		progressLabel.setText(persent + "%");
		progressText.setText(persent + "%");
	}

	public void updatePage(ComposedPage page, boolean remoteHasMore) {
		// A null page leaves the bar unchanged.
		if (page != null) {
			int totalPage = page.getPageCount();
			chapterNameText.setText(page.getChapterName());
			chapterNameText.setVisibility(View.VISIBLE);

			// A chapter with zero pages counts as fully read instead of dividing by zero. Example:
			// page index 3 of 8 gives 37.5, which rounds to 38. Results over 100 are clamped.
			if (totalPage != 0) {
				int persent = (int) Math.round(1.0 * page.getPageIndex() * 100
						/ totalPage);
				setReadProgress(persent >= 100 ? 100 : persent);
			} else {
				setReadProgress(100);
			}

			// Next stays enabled at the last local page while the remote side reports more pages.
			if (page.getNextPage() == null && !remoteHasMore) {
				setButtonEnabled(ReaderButton.NEXTBUTTON, false);
			} else {
				setButtonEnabled(ReaderButton.NEXTBUTTON, true);
			}

			if (page.getPrevPage() == null) {
				setButtonEnabled(ReaderButton.PREBUTTON, false);
			} else {
				setButtonEnabled(ReaderButton.PREBUTTON, true);
			}
		}
	}

	public void setButtonEnabled(ReaderButton bnt, boolean bEnable) {
		switch (bnt) {
		case PREBUTTON:
			prevButton.setEnabled(bEnable);
			// Disabled buttons keep white text at alpha 50 of 255, so they read as dimmed rather
			// than hidden.
			if (bEnable) {
				prevButton.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				prevButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;
		case NEXTBUTTON:
			nextButton.setEnabled(bEnable);
			if (bEnable) {
				nextButton.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				nextButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;
		default:
			break;
		}
	}
}
