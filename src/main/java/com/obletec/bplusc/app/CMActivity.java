/*
 * Base activity that keeps every created instance in a shared static list so that all of them can
 * be finished at once, and that swaps screen settings as screens come and go. onCreate sets up the
 * config and appends the activity to the list, and finish and onDestroy remove it. onResume stores
 * the current lightness values, applies the app's screen-off timeout and, in the four reader
 * types, the reader lightness. onPause puts the system values back. If the stored process id
 * differs from the current one, onResume stops the service and finishes every tracked activity.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.settings.SettingsHelper;

import java.util.List;
import java.util.Stack;

public abstract class CMActivity extends FragmentActivity {
	/**
	 * Shared by all subclasses and created lazily in onCreate as a Stack, but used only through
	 * List methods, so remove(0) takes the oldest entry first.
	 */
	protected static List activityList;
	
	private Context mContext;
	
	/**
	 * Each finish() call re-enters the overridden finish, whose remove(this) finds nothing because
	 * the entry was already taken out here.
	 */
	public static void popAllActivity() {
		if (activityList != null) {
			while (!activityList.isEmpty()) {
				Activity activity = (Activity)activityList.remove(0);
				if (activity != null) {
					activity.finish();
				}
			}
		}
	}
	
	/**
	 * Empties the whole list but finishes only activities that are neither LocalMainActivity nor
	 * MainScreen, so those two stay open but are no longer in the list for a later popAllActivity.
	 */
	public static void popAllActivityExceptOne() {
		if (activityList != null) {
			while (!activityList.isEmpty()) {
				Activity activity = (Activity)activityList.remove(0);
				if (activity != null && !(activity instanceof LocalMainActivity) && !(activity instanceof MainScreen)) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void finish() {
		// The emptiness check only skips work, since remove on a list that lacks this entry just
		// returns false.
		if (activityList != null && !activityList.isEmpty()) {
			activityList.remove(this);
		}

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry again for activities destroyed without finish() being called.
		if (activityList != null) {
			activityList.remove(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void onBackButtonClick() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//initialize global paramaters
		AppConfig.init(this);
		
		// The first activity created in the process builds the list.
		if (activityList == null) {
			activityList = new Stack();
		}
		
		activityList.add(this);	
		
		// Kept so that onPause and onResume can test which reader type this activity is.
		mContext = this;
	}

	@Override
	protected void onPause() {
		// Reader screens restore the stored system lightness that onResume replaced with the
		// reader lightness, and every screen gets the system screen-off timeout back.
		if (mContext instanceof BookReader || mContext instanceof LocalBookReader || mContext instanceof MnPaperReader 
				|| mContext instanceof MagazineReader) {
			SettingsHelper.setSystemLightness(this, AppConfig.getSystemLightness());
		}
		SettingsHelper.applyScreenOffTimeout(this, AppConfig.getSystemScreenSetting());
		super.onPause();
	}

	@Override
	protected void onResume() {
		//detect whether the process was restarted
		if (AppConfig.getProcessId() !=  android.os.Process.myPid()) {
			// A process id that differs from the stored one means the process was restarted, so
			// the service is stopped and all tracked activities, plus the LocalMainActivity
			// instance, are finished.
			Logger.d("jdoe","progress has killed, as progress id from '" + AppConfig.getProcessId() + "'change to '" +  android.os.Process.myPid() + "'");
			stopService(new Intent(this,MainService.class));
			popAllActivity();
			if(LocalMainActivity.getInstance()!=null)
			{
				LocalMainActivity.getInstance().finish();
			}
		} 
		// Records the current and system lightness and saves them, so onPause has a system value
		// to restore.
		AppConfig.setLightness((SettingsHelper.getLightness(this)));
		AppConfig.setSystemLightness(SettingsHelper.getSystemLightness(this));
		AppConfig.save();
		
		SettingsHelper.applyScreenOffTimeout(this, AppConfig.getScreenSetting());
		
		// readers apply their own lightness
		if (mContext !=null && (mContext instanceof BookReader || mContext instanceof LocalBookReader 
				|| mContext instanceof MnPaperReader || mContext instanceof MagazineReader)) {
			// On the first reader visit the reader lightness is seeded from the current lightness
			// and the flag is cleared, so later visits reuse the stored value.
			if (AppConfig.isFirstInReader()) {
				AppConfig.setReaderLightness(SettingsHelper.getLightness(this));
				AppConfig.setFirstInReader(false);
				AppConfig.save();
			}
			SettingsHelper.setLightness(this, AppConfig.getReaderLightness());			
			Log.i("CMActivity","First in reader  ! lightness = " + AppConfig.getReaderLightness());
		}
		super.onResume();
	}
}
