/*
 * Hosts the local bookshelf home screen: onCreate shows a full-screen placeholder background,
 * starts the download service, records the app context and static instance, then builds a sliding
 * drawer holding a channel list and a content view whose container shows either the LocalBookShelf
 * or a web page. Because appContext is first set in initAppState, that call has to come before
 * setupViews and initNetworkChecker. Taps, broadcasts and delayed messages reach this activity
 * through listener and handler objects created in the constructor. viewMode, the static instance
 * and the active flag control how key events, new intents and onDestroy behave.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.reader.NoticeDialog;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.mainscreen.ChannelListener;
import com.obletec.bplusc.reader.ui.mainscreen.ChannelNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.DismissCallback;
import com.obletec.bplusc.reader.ui.mainscreen.MainPopupLayout;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenContentView;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.settings.SettingsManager;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.NewsstandWebPage;
import com.norsavio.client.R;
import com.ophone.reader.wifi.connecter.WifiConnectionManager;
import com.ophone.reader.wifi.connecter.WifiConnecter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LocalMainActivity extends CMActivity {
	/**
	 * Set in initAppState and cleared in onDestroy only when active is true; onCreate compares it
	 * with null to detect an activity that already exists.
	 */
	private static LocalMainActivity instance;
	/**
	 * While false, dispatchKeyEvent consumes every key and onDestroy skips its cleanup.
	 */
	boolean active;
	/**
	 * Holds whichever bitmap loadDefaultBackground or loadLoginBackground decoded most recently,
	 * so recycleBackground frees only that one.
	 */
	private Bitmap backgroundBitmap;
	private IntentFilter receiverFilter;
	private int drawerWidth;
	MainPopupLayout drawer;
	private MainScreenContentView contentView;
	ChannelNavigationView channelNavigation;
	TextView titleView;
	private ImageButton channelSwitchButton;
	private ImageButton onlineStoreButton;
	LinearLayout contentContainer;
	Context appContext;
	private LocalBookShelf bookShelf;
	NewsstandWebPage webPage;
	private BookshelfManager bookshelfManager;
	private NoticeDialog noticeDialog;
	private final int modeChannel;
	private final int modeBookshelf;
	private final int modeNone;
	private final int defaultDelay;
	private int delayMillis;
	/**
	 * Starts at 2 (modeBookshelf). dispatchKeyEvent compares it with modeChannel and
	 * modeBookshelf, and showChannel compares it with the literal 1.
	 */
	int viewMode;
	private final String jqueryDir;
	private PageInitializer networkChecker;
	private WifiConnecter wifiConnecter;
	private final String uninstallShortcutAction;
	private final String installShortcutAction;
	private final String loadingSuffix;
	private final String packageName;
	DismissCallback mainScreenListener;
	private BroadcastReceiver statusReceiver;
	private ChannelListener channelSwitchListener;
	private Handler delayHandler;
	protected View.OnClickListener titleClickListener;
	NewsstandListener newsstandCallback;
	protected View.OnClickListener bookshelfClickListener;
	protected View.OnClickListener channelSwitchClickListener;
	protected View.OnClickListener onlineStoreClickListener;

	public LocalMainActivity() {
		modeChannel = 1;
		modeBookshelf = 2;
		modeNone = 0;
		defaultDelay = 300;
		delayMillis = 300;
		viewMode = 2;
		jqueryDir = "/data/data/com.norsavio.client/jquery/";
		networkChecker = null;
		wifiConnecter = null;
		uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
		installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
		loadingSuffix = "Loading";
		packageName = "com.norsavio.client";
		mainScreenListener = new ContentCallback(this);
		statusReceiver = new ModeChangeReceiver(this);
		channelSwitchListener = new ChannelSelectListener(this);
		delayHandler = new ChannelTagHandler(this);
		titleClickListener = new ShowPopupClickListener(this);
		newsstandCallback = new NewsstandCallback(this);
		bookshelfClickListener = new BackToShelfClickListener(this);
		channelSwitchClickListener = new ToggleClickListener(this);
		onlineStoreClickListener = new ChannelClickListener(this);
	}

	/**
	 * Creates the manager lazily so that callers such as onActivityResult work even if
	 * initSmsAndReceivers has not run yet.
	 */
	final BookshelfManager getBookshelfManager() {
		if (bookshelfManager == null)
			bookshelfManager = BookshelfManager.getInstance(appContext);
		return bookshelfManager;
	}

	public static LocalMainActivity getInstance() {
		return instance;
	}

	/**
	 * Copies three script assets into targetDir one after another, overwriting any existing
	 * copies. The first exception stops the remaining copies, and the finally block closes
	 * whichever streams are still open.
	 */
	public static void copyJsAssets(Context context, String assetUrl, String targetDir) {
		String jqueryPath = targetDir + "jquery-1.8.2.min.js";
		String zeptoPath = targetDir + "zepto.js";
		String clientPath = targetDir + "b2c-at-client.js";
		File file = new File(targetDir);
		// mkdir creates only the last directory level, so the parent of targetDir has to exist
		// already.
		if (!file.exists())
			file.mkdir();
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = context.getResources().getAssets()
					.open("js/jquery-1.8.2.min.js");
			output = new FileOutputStream(jqueryPath, false);
			byte buffer[] = new byte[7168];
			int i;
			while ((i = input.read(buffer)) > 0)
				output.write(buffer, 0, i);
			output.close();
			input.close();
			input = context.getResources().getAssets().open("js/zepto.js");
			output = new FileOutputStream(zeptoPath, false);
			byte zeptoBuffer[] = new byte[7168];
			int j;
			while ((j = input.read(zeptoBuffer)) > 0)
				output.write(zeptoBuffer, 0, j);
			output.close();
			input.close();
			input = context.getResources().getAssets().open("js/b2c-at-client.js");
			output = new FileOutputStream(clientPath, false);
			byte clientBuffer[] = new byte[7168];
			int k;
			while ((k = input.read(clientBuffer)) > 0)
				output.write(clientBuffer, 0, k);
			output.close();
			input.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (Exception closeException) {
			}
			try {
				if (input != null)
					input.close();
			} catch (Exception closeException) {
			}
		}
	}

	/**
	 * Only content type 5 launches anything: it opens ListeningBookActivity with the chapter and
	 * book extras copied over and the download and offline flags set. Every other type falls
	 * through and nothing starts.
	 */
	private void handleNotificationIntent(Intent intent) {
		Intent launchIntent = null;
		switch (intent.getIntExtra("notification_contentType", 0)) {
		default:
			break;

		case 5:
			launchIntent = new Intent(getApplicationContext(),
					ListeningBookActivity.class);
			launchIntent.putExtra("CONTENT_ID_TAG",
					intent.getStringExtra("CONTENT_ID_TAG"));
			launchIntent.putExtra("CHAPTER_ID_TAG",
					intent.getStringExtra("CHAPTER_ID_TAG"));
			launchIntent.putExtra("CHAPTER_NAME_TAG",
					intent.getStringExtra("CHAPTER_NAME_TAG"));
			launchIntent.putExtra("CHAPTER_NUM_TAG",
					intent.getIntExtra("CHAPTER_NUM_TAG", 0));
			launchIntent.putExtra("BOOKNAME_TAG",
					intent.getStringExtra("BOOKNAME_TAG"));
			launchIntent.putExtra("DOWNLOAD_FLAG", true);
			launchIntent.putExtra("BIG_LOGO_TAG",
					intent.getStringExtra("BIG_LOGO_TAG"));
			launchIntent.putExtra("COME_FROM_OFFLINE", true);
			String description = intent.getStringExtra("BOOK_DESC_TAG");
			// The description extra is forwarded only when it is non-null and non-empty.
			if (description != null && !description.equals(""))
				launchIntent.putExtra("BOOK_DESC_TAG", description);
			break;
		}
		if (launchIntent != null)
			startActivity(launchIntent);
	}

	/**
	 * Uses the cached LoginPage.png when it exists. If decoding that file yields null, the
	 * background is still null afterwards, so the default resource is applied instead.
	 */
	private void applyBackground(LinearLayout linearlayout) {
		if (hasCachedBackground()) {
			linearlayout.setBackgroundDrawable(loadLoginBackground());
			if (linearlayout.getBackground() == null)
				linearlayout.setBackgroundDrawable(loadDefaultBackground());
		} else {
			// With no cached image, the stored login page id is reset to "-1" and committed before
			// the default background is applied.
			AppConfig.setLoginPageId("-1");
			AppConfig.commit();
			linearlayout.setBackgroundDrawable(loadDefaultBackground());
		}
	}

	/**
	 * The target class is built as pkg + "." + activityName, e.g. "com.norsavio.client.Loading".
	 */
	private void removeShortcut(String shortcutName, String pkg, String activityName) {
		Intent intent = new Intent();
		String className = pkg + "." + activityName;
		intent.setComponent(new ComponentName(pkg, className));
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// The launcher can only match the shortcut to remove if the name and launch intent agree
		// with those it was installed with.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
		shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
		sendBroadcast(shortcut);
	}

	final void showChannel(String channelTag) {
		// When the channel drawer is open, it is closed first and the message is delayed 300 ms so
		// the channel switch happens after the close. Otherwise the message is delivered with no
		// delay.
		if (viewMode == 1) {
			delayMillis = 300;
			drawer.closeChannelMenu();
		} else {
			delayMillis = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putString("CHANNEL_TAG_KEY", channelTag);
		Message message = Message.obtain();
		message.setData(bundle);
		// The handler receives the tag under CHANNEL_TAG_KEY in the message data.
		delayHandler.sendMessageDelayed(message, delayMillis);
	}

	private void initScreenMetrics() { // 获取手机宽高
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int i = displayMetrics.widthPixels;
		int j = displayMetrics.heightPixels;
		FileUtils.setScreenSize(i, j);
	}

	private void startDownloadService() {
		Intent intent = new Intent(this, DownloadContentService.class);
		startService(intent);
	}

	private void initNetworkChecker() {
		networkChecker = new PageInitializer(this);
		WifiConnectionManager.init(appContext);
		if (AppConfig.shouldCheckWifi()) {
			wifiConnecter = new WifiConnecter(this, networkChecker);
			wifiConnecter.start();
		} else {
			networkChecker.initPage();
		}
	}

	/**
	 * appContext and instance are set here first, so anything that reads them, such as setupViews
	 * and initNetworkChecker, has to run after this method.
	 */
	private void initAppState() {
		appContext = this;
		instance = this;
		new AppStartup().initApplication(this);
	}

	private void setupPlaceholderLayout() {
		LinearLayout linearlayout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linearlayout.setLayoutParams(layoutparams);
		applyBackground(linearlayout);
		setContentView(linearlayout);
	}

	/**
	 * backgroundBitmap is replaced here, and the stream is closed even if decoding throws.
	 */
	private BitmapDrawable loadDefaultBackground() {
		InputStream inputStream = getResources().openRawResource(R.drawable.offline_loading_bg);
		try {
			backgroundBitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (Exception closeException) {
			}
		}
		return new BitmapDrawable(backgroundBitmap);
	}

	private BitmapDrawable loadLoginBackground() {
		// This uses the same path that hasCachedBackground checks. Inside applyBackground that
		// check runs first and calls DeviceUtil.init before getCacheDir is used here.
		backgroundBitmap = BitmapFactory.decodeFile(DeviceUtil.getCacheDir() + "LoginPage.png");
		return backgroundBitmap == null ? null : new BitmapDrawable(backgroundBitmap);
	}

	final void recycleBackground() {
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Posts an empty message (what 0) that DelayedInitHandler receives after 2000 ms.
	 */
	final void scheduleDelayedInit() {
		new DelayedInitHandler(this).sendEmptyMessageDelayed(0, 2000L);
	}

	final void initSmsAndReceivers() {
		bookshelfManager = BookshelfManager.getInstance(appContext);
		// A normal launch starts the manager. An SMS wake-up instead hands over the wrapped intent
		// from the extras and registers mainScreenListener as the wake-up callback.
		if (!getIntent().getBooleanExtra("SMS", false)) {
			bookshelfManager.start();
		} else {
			Intent intent = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
			SMS_wakeup.setCallback(appContext, mainScreenListener);
			bookshelfManager.handleSmsIntent(intent);
		}
		// This filter includes the dismiss action that setupViews gives the drawer. The receiver
		// registered here is unregistered in onDestroy.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCH_listenlistencpxy");
		receiverFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAY_listenlistencpxy");
		receiverFilter.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION_listenlistencpxy");
		receiverFilter.addAction("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE_listenlistencpxy");
		receiverFilter.addAction("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION_listenlistencpxy");
		registerReceiver(statusReceiver, receiverFilter);
	}

	private void setupViews() {
		Display display = getWindowManager().getDefaultDisplay();
		// The drawer panel takes 67.5% of the display width; for example, a 480 px screen gives
		// round(324.0) = 324 px.
		drawerWidth = Math.round((float) display.getWidth() * 0.675F);
		contentView = new LocalMainView(this, this);
		channelNavigation = new ChannelNavigationView(this, drawerWidth);
		channelNavigation.setListener(channelSwitchListener);
		channelNavigation.setTag("8");
		drawer = new MainPopupLayout(this, drawerWidth);
		drawer.setDismissAction("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION_listenlistencpxy");
		// The channel list is added before the content view in the drawer.
		drawer.addView(channelNavigation);
		drawer.addView(contentView);
		contentContainer = (LinearLayout) contentView.findViewById(R.id.local_content_view);
		titleView = (TextView) contentView.findViewById(R.id.title_book_shelf);
		channelSwitchButton = (ImageButton) contentView
				.findViewById(R.id.top_title_channel_switch_button);
		onlineStoreButton = (ImageButton) contentView
				.findViewById(R.id.title_online_book_store_btn);
		titleView.setOnClickListener(titleClickListener);
		channelSwitchButton.setOnClickListener(channelSwitchClickListener);
		onlineStoreButton.setOnClickListener(onlineStoreClickListener);
		bookShelf = new LocalBookShelf(appContext, this);
		// The bookshelf becomes child 0 of the container, which is the position isBookShelfShown
		// checks.
		contentContainer.addView(bookShelf);
	}

	final boolean isBookShelfShown() {
		// Returns false after onDestroy has cleared contentContainer, and also when a web page has
		// replaced the shelf.
		return contentContainer == null ? false : contentContainer.getChildAt(0) instanceof LocalBookShelf;
	}

	final void showBookShelf() {
		// Removes whatever the container holds, such as a web page, and re-creates the shelf
		// through getBookShelf if it was released.
		contentContainer.removeAllViews();
		contentContainer.addView(getBookShelf());
	}

	final void resetToBookShelf() {
		// Clears the back stack, puts the shelf view back, then resets and refreshes its content,
		// in that order.
		popAllActivityExceptOne();
		showBookShelf();
		getBookShelf().resetAndRefresh();
	}

	private void onLogout() {
		// Broadcasts a jump to channel tag "5" and a web view refresh before clearing settings, so
		// listeners react before the state is wiped.
		Intent intent = new Intent("CHANNEL_JUMP_ACTION_listenlistencpxy");
		intent.putExtra("CHANNEL_TAG_KEY", "5");
		sendBroadcast(intent);
		sendBroadcast(new Intent("WEB_VIEW_REFRESH_ACTION_listenlistencpxy"));
		SettingsManager.clear();
		resetToBookShelf();
	}

	final void refreshShortcut() {
		// The shortcut named by old_app_name and pointing at com.norsavio.client.Loading is
		// removed every time. The new shortcut is installed only once, guarded by the persisted
		// shortcut-created flag.
		removeShortcut(appContext.getResources().getString(
				R.string.old_app_name), "com.norsavio.client",
				"Loading");
		if (AppConfig.isShortcutCreated()) {
			return;
		} else {
			installShortcut();
			AppConfig.setShortcutCreated(true);
			AppConfig.commit();
			return;
		}
	}

	private void installShortcut() {
		Intent intent = new Intent(getApplicationContext(), LocalMainActivity.class);
		intent.setClass(this, LocalMainActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory("android.intent.category.LAUNCHER");
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
		// The extra "duplicate" set to false asks the launcher not to add a second copy of an
		// existing shortcut.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(this, R.drawable.cmcc_mainmenu_mobilereader));
		shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
		sendBroadcast(shortcut);
	}

	final void showNoticeDialog() {
		AppConfig.init(this);
		String notice = ErrorMessages.getMessage();
		// Shows nothing when there is no message, when the message equals the last one shown, or
		// while an SMS wake-up is in progress.
		if (notice == null
				|| notice.equals(AppConfig.getLastNotice())
				|| SMS_wakeup.isWakingUp())
			return;
		noticeDialog = new NoticeDialog(this, "2");
		if (noticeDialog != null) {
			noticeDialog.show();
			// Storing the notice means each distinct message is shown at most once across
			// launches.
			AppConfig.setLastNotice(notice);
			AppConfig.commit();
		}
	}

	private void cancelNotifications() { // 清空所有系统栏上的通知
		NotificationManager notificationmanager = (NotificationManager) getSystemService("notification");
		notificationmanager.cancelAll();
	}

	final void sendFinishListeningBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.norsavio.client.linsteningbook.finishliteningself");
		sendBroadcast(intent);
	}

	final void recordStatusBarHeight() {
		Rect rect = new Rect();
		Window window = getWindow();
		View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The top of the decor view's visible display frame is the space the status bar takes
		// above the window. It is persisted so other code can read it from AppConfig.
		int top = rect.top;
		AppConfig.init(appContext);
		AppConfig.setStatusBarHeight(top);
		AppConfig.commit();
	}

	final LocalBookShelf getBookShelf() {
		if (bookShelf == null)
			bookShelf = new LocalBookShelf(appContext, this);
		return bookShelf;
	}

	public void onChannelSelected(String channel) {
	}

	public boolean hasCachedBackground() {
		// DeviceUtil.init runs before getCacheDir is read.
		DeviceUtil.init(getApplicationContext());
		File file = new File((new StringBuilder())
				.append(DeviceUtil.getCacheDir()).append("LoginPage.png").toString());
		return file.exists();
	}

	public void showQuitAlert() {
		Intent intent = new Intent(appContext, ShowQuitAlert.class);
		appContext.startActivity(intent);
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Menu (key code 82, KEYCODE_MENU) and Back key-down events are always consumed. Their
		// key-up events and every other key go to the superclass.
		if (!active) {
			return true;
		} else {
			if (keyEvent.getKeyCode() == 82
					&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (viewMode == modeBookshelf) {
					if (isBookShelfShown()) {
						if (!getBookShelf().dispatchKeyEvent(keyEvent)) {

						}
					} else if (webPage != null) {
						webPage.dispatchKeyEvent(keyEvent);
					}
				}
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				// Back first closes an open channel drawer. Otherwise it goes to the shelf or the
				// web page, and the quit alert is shown only if that view does not consume the key
				// or no web page exists.
				if (viewMode == modeChannel) {
					drawer.closeChannelMenu();
				} else if (isBookShelfShown()) {
					if (!getBookShelf().dispatchKeyEvent(keyEvent)) {
						showQuitAlert();
					}
				} else if (webPage == null || !webPage.dispatchKeyEvent(keyEvent)) {
					showQuitAlert();
				}
			} else {
				return super.dispatchKeyEvent(keyEvent);
			}
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		// Result code 10 re-runs page initialization through networkChecker. Every other result
		// code is passed to the bookshelf manager.
		if (resultcode == 10)
			networkChecker.initPage();
		else
			getBookshelfManager().onResult(resultcode);
		super.onActivityResult(requestcode, resultcode, intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		Logger.log(getClass(), "Enter");
		super.onCreate(bundle);
		// 0x400000 is Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT. When an instance already exists and
		// this launch only brought a task to the front, this copy finishes with active false.
		if (instance != null && (getIntent().getFlags() & 0x400000) != 0) {
			active = false;
			finish();
		} else {
			// Feature 1 is Window.FEATURE_NO_TITLE and format -2 is PixelFormat.TRANSPARENT.
			// Window features must be requested before any content view is set.
			requestWindowFeature(1);
			getWindow().setFormat(-2); // 设置窗口图像格式
			getWindow().setBackgroundDrawableResource(R.color.white);
			FileUtils.setChannelId(getResources().getString(R.string.channel_id));
			initScreenMetrics(); // 获取手机宽高
			cancelNotifications(); // 清空所有系统栏上的通知
			// The placeholder background is shown before the slower setup below.
			setupPlaceholderLayout(); // 将布局设置为全屏的LinearLayout
			startDownloadService();
			initAppState(); // 初始化appContext、instance
			setupViews();
			initNetworkChecker(); // new PageInitializer()；

			// Copies the scripts into jqueryDir on every creation and overwrites the earlier
			// copies.
			copyJsAssets(this,
					"file:///android_asset/js/jquery-1.8.2.min.js", jqueryDir);
		}
	}

	@Override
	protected void onDestroy() {
		// The SMS wake-up state is released even for an inactive copy. The cleanup below runs only
		// for the active instance, because an inactive copy never registered the receiver.
		SMS_wakeup.release();
		if (!active) {
			super.onDestroy();
			return;
		}
		if (bookShelf != null) {
			bookShelf.release();
			bookShelf = null;
		}
		// Clearing the static instance lets a later launch pass the duplicate check in onCreate.
		instance = null;
		titleView = null;
		channelSwitchButton = null;
		onlineStoreButton = null;
		contentContainer = null;
		if (bookshelfManager != null) {
			bookshelfManager.release();
			bookshelfManager = null;
		}
		if (webPage != null) {
			webPage.onDestroy();
			webPage = null;
		}
		if (drawer != null)
			drawer.release();
		if (contentView != null)
			contentView.release();
		if (channelNavigation != null)
			channelNavigation.release();
		DeviceUtil.release(getApplicationContext());
		WifiConnectionManager.release(getApplicationContext());
		unregisterReceiver(statusReceiver);
		// Sent after every view and manager has been released.
		sendBroadcast(new Intent("OFFLINE_DOWNLOAD_BROADCAST_listenlistencpxy"));
		appContext = null;
		super.onDestroy();
		Logger.log(getClass(), "after ondestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Notification intents are handled even when the activity is inactive. Other intents are
		// ignored when inactive, and then the channel selection below is also skipped.
		if (intent.getBooleanExtra("is_from_notification", false)) {
			handleNotificationIntent(intent);
		} else {
			if (!active)
				return;
			if (intent.getBooleanExtra("return_local_bookshelf", false))
				resetToBookShelf();
			else if (intent.getBooleanExtra("logout", false))
				onLogout();
		}

		// "8" is the tag given to channelNavigation in setupViews, so this resets the list
		// selection to that entry.
		channelNavigation.updateSelection("8");
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded only to the view that currently fills the container: the
		// shelf if it is child 0, otherwise the web page.
		if (isBookShelfShown())
			getBookShelf().pause();
		else if (webPage != null)
			webPage.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isBookShelfShown())
			getBookShelf().resume();
		else if (webPage != null)
			webPage.onResume();
		super.onResume();
	}
}
