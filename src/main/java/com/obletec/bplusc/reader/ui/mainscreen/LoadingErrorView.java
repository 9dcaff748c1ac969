/*
 * Error view that consumes every touch and key event, so nothing inside it receives input, and
 * acts only on a pressed menu key. Each such press discards any previous CenterMenuPanel and
 * builds a new one, which is added through the activity's window manager as a floating panel
 * centered at the bottom. A click on the panel hides it and, for menu type 1, removes it and
 * starts an automatic login. The page lifecycle methods do nothing, and two login callbacks report
 * login results and logouts to the analysis handler only while LoginHelper reports e-book status.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;

import java.util.HashMap;

public class LoadingErrorView extends LinearLayout implements PageLifecycle {

	public LoadingErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a SuperAbstractActivity; any other context fails this cast with
		// ClassCastException during inflation.
		activity = (SuperAbstractActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The panel is hidden on every click; only type 1 also removes it from the window and
			// triggers auto-login with true and no callback.
			menuPanel.setVisibility(View.GONE);
			if (menuItem.getType() == 1) {
				windowManager.removeView(menuPanel);
				LoginModel.getInstance().autoLogin(getContext(), true, null);
			}
		}
	};

	private void showErrorView() {
		// A panel still attached to the window is removed before being dropped, so repeated menu
		// presses leave only the newest panel on screen.
		if (menuPanel != null) {
			if (menuPanel.getParent() != null) {
				windowManager.removeView(menuPanel);
			}
			menuPanel = null;
		}
		if (menuPanel == null) {
			// The default case keeps the previous errorOption, which starts at 0.
			switch (LoginHelper.getLoginMenuOption()) {
			case OPTION_LOGIN:
				errorOption = 40;
				break;
			case OPTION_LOGOUT:
				errorOption = 41;
				break;
			default:
				break;
			}
			menuItem = new CenterMenuItem();
			menuItem.setType(errorOption);
			menuPanel = new CenterMenuPanel(activity, menuItem.getTitle(),
					menuItem.getMessage(), menuItem.getButtonText());
			menuPanel.setVisibility(View.VISIBLE);
			switch (LoginHelper.getLoginMenuOption()) {
			case OPTION_LOGIN:
				menuPanel.setSelection(0);
				break;
			case OPTION_LOGOUT:
				menuPanel.setSelection(0);
				break;
			default:
				break;
			}
			// windowManager is first assigned here, so clickListener and dispatchKeyEvent depend
			// on this method having run.
			windowManager = activity.getWindowManager();
			menuPanel.setWindowManager(windowManager);
			windowLayoutParams = new WindowManager.LayoutParams(
					menuPanel.getPanelWidth(activity),
					WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
					1000,
					135168,
					-2);
			// Centered horizontally and pinned to the bottom of the window.
			windowLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
			menuPanel.setOnItemClickListener(clickListener);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showErrorView();
				// showErrorView always builds a new panel with no parent, so this adds a panel on
				// each menu key press.
				if (menuPanel.getParent() == null) {
					windowManager.addView(menuPanel, windowLayoutParams);
				}
			}
		}
		// Returning true for every key marks it handled, so no key reaches child views or the
		// activity.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is consumed without being dispatched to children.
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void setResumed(boolean resumed) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void sendRequest() {

	}

	@Override
	public void savePageVariables() {

	}

	@Override
	public void updatePageVariables(HashMap data) {

	}

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowLayoutParams;

	private CenterMenuItem menuItem;
	CenterMenuPanel menuPanel;
	SuperAbstractActivity activity;

	private int errorOption;
	
	LoginTask loginListener = new LoginTask() {

		@Override
		public void onWapLoginResult(int result) {
			// Results other than the three listed are ignored, and each listed result is reported
			// only while in e-book status.
			switch (result) {
			case LoginHelper.LOGIN_SUCCESS:
				if (LoginHelper.isEBookStatus()) {
					CMAnalysisHandler.getInstance(getContext())
							.getClientAnalysisHandler()
							.onEBookEventConsumeClickLoginSuccess();
				}
				break;
			case LoginHelper.LOGIN_CANCEL_LOGIN:
				if (LoginHelper.isEBookStatus()) {
					CMAnalysisHandler.getInstance(getContext())
							.getClientAnalysisHandler()
							.onEBookEventConsumeClickLoginCansel();
				}
				break;
			case LoginHelper.LOGIN_FAILED_UNKNOWN_ERROR:
				if (LoginHelper.isEBookStatus()) {
					CMAnalysisHandler.getInstance(getContext())
							.getClientAnalysisHandler()
							.onEBookEventConsumeClickLoginFail();
				}
				break;
			}
		}

		@Override
		public void onLoginDialogReturn(boolean requested, int option) {

		}

		@Override
		public void onLogoutDialogReturn(boolean requested) {

		}
	};

	LoginTask logoutListener = new LoginTask() {

		@Override
		public void onWapLoginResult(int result) {
		}

		@Override
		public void onLoginDialogReturn(boolean requested, int option) {

		}

		@Override
		public void onLogoutDialogReturn(boolean requested) {
			// Reported whether or not the user requested the logout.
			if (LoginHelper.isEBookStatus()) {
				CMAnalysisHandler.getInstance(getContext())
						.getClientAnalysisHandler()
						.onEBookEventConsumeClickLogout();
			}
		}
	};

}
