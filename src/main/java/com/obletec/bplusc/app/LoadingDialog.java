/*
 * Full-window dialog that shows an animated loading view with an optional message and consumes the
 * back key. onCreate inflates the layout and binds the animation and text views, onStart posts the
 * animation start and writes the message, and onStop stops the animation. Releasing back cancels
 * any set Cancelable and notifies any set BackKeyListener, and the event never reaches the default
 * back handling. The static factory creates, configures and shows a dialog in one call.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.view.Cancelable;
import com.obletec.bplusc.view.LoadingHintCenterView;
import com.obletec.bplusc.view.LoadingHintView;
import com.norsavio.client.R;

public class LoadingDialog extends Dialog {
	private Context context;
	private TextView textView;
	private CharSequence message;
	/**
	 * Package-visible so LoadingAnimStarter can reach it, and null until onCreate runs.
	 */
	LoadingHintCenterView animView;
	protected Cancelable cancelTask;
	protected BackKeyListener backKeyListener;

	public LoadingDialog(Context context) {
		this(context, 0);
	}

	public LoadingDialog(Context context, int resid) {
		// A resid of 0 selects the default dialog style.
		super(context, resid == 0 ? R.style.CMModelessDialog : resid);
		this.context = context;
	}

	/**
	 * A full-screen dialog hides the status bar, as a reader does while its toolbars are hidden.
	 */
	public LoadingDialog(Context context, boolean fullScreen) {
		this(context, 0);
		if (fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Creates and shows a loading dialog with the given message; the title is not shown.
	 */
	public static LoadingDialog createProgressDialog(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable, boolean fullScreen) {
		// The indeterminate flag is not read, and the message is only stored here and written to
		// the text view in onStart, which show() triggers after onCreate.
		LoadingDialog dialog = new LoadingDialog(context, fullScreen);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public void setBackKeyListener(BackKeyListener listener) {
		backKeyListener = listener;
	}

	public void setCancelTask(Cancelable listener) {
		cancelTask = listener;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LoadingHintView view = (LoadingHintView) inflater.inflate(
				R.layout.loading_data_hint, null);
		setContentView(view);
		// Stretches the window to fill the screen, whatever size the inflated layout has.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		animView = (LoadingHintCenterView) view
				.findViewById(R.id.loading_data_view_anim);
		textView = (TextView) view.findViewById(R.id.loading_data_view_text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the down event keeps the base Dialog from tracking back, so onKeyUp here
		// decides what back does.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The cancel task runs only on an up event, while the listener is notified for any
			// back event reaching here, and true is returned in both cases so back never dismisses
			// the dialog by itself.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& cancelTask != null) {
				cancelTask.cancel();
			}
			if (backKeyListener != null) {
				backKeyListener.onBackKey();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		// start the loading animation through the view's message queue
		if (animView != null) {
			// Posting runs the start on a later pass of the UI thread's message queue rather than
			// inside onStart.
			animView.post(new LoadingAnimStarter(this));
		}
		// A message set after onStart appears only on the next onStart.
		if (message != null) {
			textView.setText(message);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// animView is set in onCreate, which runs before the first onStart and onStop.
		animView.stopLoading();
		super.onStop();
	}
}
