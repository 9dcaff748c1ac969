/*
 * Places a pull-down header above a list inside a vertical LinearLayout. The header is inflated at
 * index 0 and hidden by a negative top margin equal to its measured height. onInterceptTouchEvent
 * claims a vertical drag when the list is scrolled to its top and the finger moves down, or when
 * the header is at least partly open and the finger moves up. onTouchEvent then moves the header
 * by adjusting its top margin, kept within [-headerHeight, 0], and snaps it fully open or closed
 * on release. Only the two-argument (XML) constructor adds the header, and the list is found in
 * onFinishInflate.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

public class LocalPullDownLayout extends LinearLayout {
	private LinearLayout headerView;
	private AdapterView listView;
	private CompletionCallback listener;
	private int lastY;
	private int headerHeight;
	/**
	 * 1 means pulling down, 0 means pushing up, and 4 means no header drag; onTouchEvent moves the
	 * header only for 0 and 1.
	 */
	private int direction;
	private String tag = "LocalPullDownLayout";
	/**
	 * 2 means partly open, 3 means the header's top margin reached 0, and setHeaderTopMargin sets
	 * 4 when it clamps a margin to 0.
	 */
	private int state;

	public LocalPullDownLayout(Context context) {
		super(context);
	}

	public LocalPullDownLayout(Context context, AttributeSet attr) {
		super(context, attr);
		addHeaderView(context);
	}

	private void setHeaderMargin(int margin) {
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, headerHeight);
		params.topMargin = margin;
		headerView.setLayoutParams(params);
	}

	private void addHeaderView(Context context) {
		Logger.debug(tag, "addHeaderView");
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.local_pull_down_button, null);
		// Measuring with unspecified specs gives the header's natural height, which is then used
		// as both the hidden offset and the clamp range.
		int widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(
				0, android.view.View.MeasureSpec.UNSPECIFIED);
		headerView.measure(widthMeasureSpec, heightMeasureSpec);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderMargin(-headerHeight);
		addView(headerView, 0);
	}

	private boolean shouldInterceptScroll(int deltaY) {
		boolean flag = false;
		// Moves under 10 px are ignored while the header is fully hidden (bottom 0) or fully open
		// (top 0).
		if ((headerView.getBottom() == 0 || headerView.getTop() == 0)
				&& Math.abs(deltaY) < 10) {
			return false;
		} else if (listView != null) {
			if (deltaY > 0) {
				android.view.View child = listView.getChildAt(0);
				if (child != null) {
					// A downward drag is claimed only at the top of the list: the first child is
					// at top 0, or it is within 8 px of the list's top padding.
					if (listView.getFirstVisiblePosition() == 0
							&& child.getTop() == 0) {
						direction = 1;
						flag = true;
					} else {
						int diff = child.getTop()
								- listView.getPaddingTop();
						int pos = listView.getFirstVisiblePosition();
						if (pos == 0 && Math.abs(diff) <= 8) {
							direction = 1;
							flag = true;
						}
					}
				}
			} else if (deltaY < 0) {
				android.view.View child = listView.getChildAt(listView
						.getChildCount() - 1);
				if (child != null) {
					int margin = getHeaderTopMargin();
					// An upward drag is claimed only while the header is visible, that is, with a
					// margin in (-headerHeight, 0].
					if (margin <= 0 && margin > -headerHeight) {
						direction = 0;
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	private void findListView() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			android.view.View child = getChildAt(i);
			if (child instanceof AdapterView) {
				listView = (AdapterView) child;
				break;
			}
		}
	}

	private void handleMove(int deltaY) {
		int t = moveHeader(deltaY);
		if (t >= 0 && state != 3)
			state = 3;
		else if (t < 0 && t > -headerHeight)
			state = 2;
	}

	private int getHeaderTopMargin() {
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		return params.topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		// For example, with headerHeight 120 a margin of -150 becomes -120, and a margin of 30
		// becomes 0 and sets state to 4.
		if (margin <= -headerHeight) {
			margin = -headerHeight;
		} else if (margin >= 0) {
			margin = 0;
			state = 4;
		}
		// The listener fires on every margin update made while the header's top is not 0.
		if (headerView.getTop() != 0 && listener != null) {
			listener.onComplete();
		}
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		params.topMargin = margin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	private int moveHeader(int deltaY) {
		int ret = 0;
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		int margin = params.topMargin + deltaY;
		// A move against the current direction leaves the margin unchanged: a downward move while
		// pushing up is ignored while the header is within range, and an upward move while pulling
		// down is ignored once the header is fully hidden.
		if (deltaY > 0 && direction == 0
				&& Math.abs(params.topMargin) <= headerHeight) {
			ret = params.topMargin;
		} else if (deltaY < 0 && direction == 1
				&& Math.abs(params.topMargin) >= headerHeight) {
			ret = params.topMargin;
		} else {
			setHeaderTopMargin(margin);
			ret = params.topMargin;
		}
		return ret;
	}

	private void settleHeader() { // 拉下超过一半高度即展开，否则收起
		int margin = getHeaderTopMargin();
		if (direction == 1 || direction == 0) {
			// With headerHeight 120, a margin of -50 snaps open to 0, -60 also opens, and -70
			// collapses to -120. A margin already at 0 is left alone.
			if (margin >= -headerHeight / 2 && margin < 0) {
				setHeaderTopMargin(0);
			} else if (margin < -headerHeight / 2) {
				setHeaderTopMargin(-headerHeight);
			}
		}
	}

	public void collapseHeader() {
		setHeaderTopMargin(-headerHeight);
	}

	public void setListener(CompletionCallback completionCallback) {
		listener = completionCallback;
	}

	public boolean isHeaderShown() {
		// Returns true only while the header is partly open, because both the fully hidden and the
		// fully open positions give false.
		return headerView.getTop() != -headerHeight
				&& headerView.getTop() != 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findListView();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		int currentY = (int) motionevent.getRawY();
		boolean flag;
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// lastY is not updated on the intercept MOVE events, so the delta measured there is
			// the whole distance since the finger went down.
			lastY = currentY;
			flag = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int deltaY = currentY - lastY;
			flag = shouldInterceptScroll(deltaY);
			break;
		}
		default: {
			flag = false;
			break;
		}
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		int i = (int) motionevent.getRawY();
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			int j = i - lastY;
			if (direction == 1) {
				handleMove(j);
			} else if (direction == 0) {
				handleMove(j);
			}
			// Updating lastY on each move makes every delta incremental once this view handles the
			// touches.
			lastY = i;
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			settleHeader();
			// Setting direction to 4 stops later moves from shifting the header until
			// shouldInterceptScroll chooses a direction again.
			direction = 4;
			break;
		}
		}
		return super.onTouchEvent(motionevent);
	}
}
