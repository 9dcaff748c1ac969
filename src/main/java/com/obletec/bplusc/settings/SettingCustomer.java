/*
 * Runs the settings screen: it reads the stored preferences from AppConfig into the saved fields,
 * copies them into the pending fields the screen edits, and styles and wires the toggle buttons,
 * storage buttons, timeout spinner and restore-defaults row. On back-key release or
 * finishWithSave, hasPendingChanges compares the pending fields with the saved ones. If anything
 * differs, saveAndFinish calls applySettings, which applies the screen timeout, starts or stops
 * the resident-memory service, may start a login, and shows a result toast. restoreDefaults
 * instead writes default values straight to AppConfig and saves them at once. The listener objects
 * get this activity and are the only code that changes the pending fields after setup.
 */
package com.obletec.bplusc.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.memoryresident.ReaderResidentMemoryService;
import com.obletec.bplusc.presenter.SettingPresenter;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.reader.ui.ReaderToolbarView;
import com.obletec.bplusc.util.ServiceUtils;
import com.norsavio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置主界面
 */
public class SettingCustomer extends CMActivity{
    /** 选项 */
    boolean pendingWlanFirstOn;
    /**
     * Working copies of each option, filled from the saved fields in initViews and changed
     * afterwards from outside this class; they are package-private so the listener objects built
     * with this activity can reach them.
     */
    boolean pendingOfflineDownloadOn;
    boolean pendingNightMode;
    int pendingScreenOffTimeout;
    String pendingStorePath;
    boolean pendingContinuePlayOn;
    String pendingUserId;
    int pendingPageTurnMode;
    boolean pendingMessageNotify;

    /**
     * Values read from AppConfig in loadSettings. They serve as the baseline for
     * hasPendingChanges, and initStoreViews may overwrite savedStorePath to match the storage
     * actually available.
     */
    private boolean savedWlanFirstOn;
    private boolean savedOfflineDownloadOn;
    private boolean savedNightMode;
    private int savedScreenOffTimeout;
    private String savedStorePath;
    private boolean savedContinuePlayOn;
    private String savedUserId;
    private int savedPageTurnMode;
    private boolean savedMessageNotify;// 新消息提示
    private boolean savedResidentMemory;

    /**
     * Change flags computed in hasPendingChanges. Some are recomputed on every call;
     * pageModeChanged, accountChanged, userIdChanged and residentMemoryChanged are only ever set
     * to true, so once set they stay true for the life of the activity.
     */
    private boolean wlanFirstChanged = false;
    private boolean offlineDownloadChanged = false;
    private boolean storePathChanged = false;
    private boolean continuePlayChanged = false;
    private boolean accountChanged = false;
    private boolean pageModeChanged = false;
    
    private boolean userIdChanged = false;
    private boolean screenOffTimeoutChanged = false;
    private boolean messageNotifyChanged = false;// 新消息提醒是否修改
    /** 设置存储地点从sdcard切换到手机 */
    boolean storeChangedToPhone = false;

    /** 初始化标志，设置界面初始化成功后为 1 */
    private int initialized = 0;

    /** 保存的使用的存储类型 */
    private String savedStoreSnapshot = "";

    /**
     * Set when the back key goes down here, so onKeyUp only acts on a release whose press this
     * activity also saw.
     */
    private boolean backKeyPressed = false;

    private boolean residentMemoryChanged = false;
    private boolean residentMemoryEnabled = false;
    //辅助器
    ReaderToolbarView readerMenuView;
    private CacheCleaner cacheCleaner;
    private TimeoutOptionsDialog timeoutDialog;
    //控件
    private RelativeLayout clearCacheLayout;
    
    private TextView titleText;
    private Button backButton;
    /**
     * Static field returned by getInstance; no line in this class assigns it.
     */
    private static SettingCustomer instance;
    SettingPresenter settingPresenter;

    /**
     * Handler given to the presenter in initPresenter; it is created with this activity.
     */
    private Handler mainHandler = new SettingsHandler(this);

    private TextView headerText;
    private RelativeLayout storePositionLayout;// 存储位置布局
    /**
     * The paired option buttons. In each pair, the button that matches the current value has no
     * background and uses the textview text colour, while the other gets the white button
     * background and the button text colour.
     */
    Button wlanFirstOffButton;
    Button wlanFirstOnButton;
    Button offlineDownloadOffButton;
    Button offlineDownloadOnButton;
    Button sdModeButton;// SD模式
    Button phoneModeButton;// 内存模式
    Button continuePlayOnButton;
    Button continuePlayOffButton;

    private RelativeLayout defaultSettingLayout;
    private ArrayAdapter timeoutAdapter;
    private List timeoutOptions;

    /**
     * Spinner controlling screen timeout (i.e auto off) duration
     */
    Spinner timeoutSpinner;
    /**
     * True when external storage was found in the shared state during the last hasPendingChanges
     * call; applySettings then puts back savedStorePath and shows a failure toast.
     */
    boolean storeSaveFailed = false;

    /**
     * Callback handed to LoginHelper.login when the user id changed and the network is up.
     */
    private LoginTask loginCallback = new LoginResultListener(this);

    /**
     * 将屏幕超时时长与数组索引对应
     */
    private int timeoutToIndex(int timeout) {
        // Maps a timeout in milliseconds to a spinner position: 15000 gives 1, 30000 gives 2,
        // 120000 gives 4, 600000 gives 5 and Integer.MAX_VALUE gives 0. Any other value, 60000
        // included, falls to the default of 3. The six positions match the six entries from
        // buildTimeoutOptions.
        int index = 3;
        switch (timeout) {
            case 15000:
                index = 1;
            break;
            case 30000:
                index = 2;
            break;
            case 120000:
                index = 4;
            break;
            case 600000:
                index = 5;
            break;
            case Integer.MAX_VALUE:
                index = 0;
            break;
            default:

            break;
        }
        return index;
    }

    /**
     * Returns the static instance field as it stands, which may be null.
     */
    public static SettingCustomer getInstance() {

        return instance;
    }

    /**
     * 初始化辅助器
     */
    private void initHelpers() {
        // Reads from AppConfig, so AppConfig.init must have run first, as onCreate does. Helpers
        // are created only when null, so a repeated call keeps the existing ones.
        loadSettings();

        if (cacheCleaner == null) {
            cacheCleaner = new CacheCleaner(this);
        }
        if (readerMenuView == null) {
            readerMenuView = new ReaderToolbarView(this, this);
        }
        if (timeoutDialog == null) {
            timeoutDialog = new TimeoutOptionsDialog(this);
        }
    }

    private void initPresenter() {
        // The presenter is built last in onCreate, after the views exist.
        settingPresenter = new SettingPresenter(this, mainHandler);
    }

    /**
     * 加载之前的设置
     */
    private void loadSettings() {

        savedWlanFirstOn = AppConfig.isWlanFirst();
        savedOfflineDownloadOn = AppConfig.isOfflineDownload();
        savedStorePath = AppConfig.getStorePath();
        savedContinuePlayOn = AppConfig.isContinuePlay();
        savedUserId = AppConfig.getUserId();
        savedNightMode = AppConfig.isNightMode();
        savedResidentMemory = AppConfig.isResidentMemory();
        savedPageTurnMode = AppConfig.getPageTurnMode();
        savedMessageNotify = AppConfig.isMessageNotify();
        // The timeout is in milliseconds, the same unit timeoutToIndex and restoreDefaults use.
        savedScreenOffTimeout = AppConfig.getScreenOffTimeout();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Each pending value starts equal to its saved value, so hasPendingChanges reports nothing
        // until a listener or restoreDefaults changes one.
        pendingWlanFirstOn = savedWlanFirstOn;

        pendingOfflineDownloadOn = savedOfflineDownloadOn;

        pendingStorePath = savedStorePath;

        pendingContinuePlayOn = savedContinuePlayOn;
        pendingUserId = savedUserId;// 设置之前的ID设置当前ID
        pendingNightMode = savedNightMode;
        residentMemoryEnabled = savedResidentMemory;
        pendingPageTurnMode = savedPageTurnMode;
        pendingMessageNotify = savedMessageNotify;
        pendingScreenOffTimeout = savedScreenOffTimeout;
        // The store views are set up after the pending values are copied, because initStoreViews
        // reads and may rewrite pendingStorePath.
        initClearCacheView();
        initWlanViews();
        initDownloadViews();
        initStoreViews();
        initContinuePlayViews();
        initTimeoutSpinner();

        initDefaultSettingView();
        
        // The shared title bar's bookshelf button is hidden but still takes up its space.
        View bookmarkButton = findViewById(R.id.secondary_title_bookshelf_button);
        bookmarkButton.setVisibility(View.INVISIBLE);
        titleText = (TextView)findViewById(R.id.secondary_title_text);
        titleText.setText(getString(R.string.menu_setting));
        
        backButton = (Button)findViewById(R.id.secondary_title_back_button);
        // The title-bar back button gets its own listener; the hardware back key goes through
        // onKeyUp.
        backButton.setOnClickListener(new SettingsClickListener(this));
    }

    /**
     * 构建休眠时间设置
     */
    private void initTimeoutSpinner() {
        RelativeLayout timeoutTip = (RelativeLayout)findViewById(R.id.screen_off_timeout_tip);
        // Tapping the row around the spinner is handed to a separate forwarding listener.
        timeoutTip.setOnClickListener(new ButtonForwardListener(this));

        timeoutOptions = buildTimeoutOptions();
        timeoutSpinner = (Spinner)findViewById(R.id.screen_off_timeout);

        // The spinner is made non-focusable, so it does not take focus from the key handling.
        timeoutSpinner.setFocusable(false);

        timeoutAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_rank, timeoutOptions);
        timeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timeoutSpinner.setAdapter(timeoutAdapter);
        timeoutSpinner.setPromptId(R.string.settingpref_screenOffTimeout_title);
        // Selects the saved timeout without animation. The listener is attached on the next line,
        // after this initial selection.
        timeoutSpinner.setSelection(timeoutToIndex(savedScreenOffTimeout), false);
        timeoutSpinner.setOnItemSelectedListener(new TimeoutSelectListener(this));
    }

    private List buildTimeoutOptions() {
        // The order of entries must match the positions used in timeoutToIndex, from 0 to 5.
        List options = new ArrayList();
        options.add(getString(R.string.settingpref_screenOffTimeout_item1));
        options.add(getString(R.string.settingpref_screenOffTimeout_item2));
        options.add(getString(R.string.settingpref_screenOffTimeout_item3));
        options.add(getString(R.string.settingpref_screenOffTimeout_item4));
        options.add(getString(R.string.settingpref_screenOffTimeout_item5));
        options.add(getString(R.string.settingpref_screenOffTimeout_item6));

        return options;
    }

    /**
     * 初始化存储位置的布局
     */
    private void initStoreViews() {
        storePositionLayout = (RelativeLayout)findViewById(R.id.store_position);
        sdModeButton = (Button)findViewById(R.id.sdMode);
        phoneModeButton = (Button)findViewById(R.id.phoneMode);

        // An empty stored path means no choice was ever made. The default becomes sdcard when
        // external storage is mounted and phone otherwise. Because the saved and pending values
        // are set together, this does not count as a change.
        if ("".equals(pendingStorePath)) {
            if (isSdCardMounted()) {
                sdModeButton.setBackgroundDrawable(null);
                sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
                phoneModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
                phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
                savedStorePath = "sdcard";
                pendingStorePath = "sdcard";
            } else {
                sdModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
                sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
                phoneModeButton.setBackgroundDrawable(null);
                phoneModeButton.setTextColor(getResources()
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));
                savedStorePath = "phone";
                pendingStorePath = "phone";
            }

        } else {
            if ("phone".equals(pendingStorePath)) {
                sdModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
                sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
                phoneModeButton.setBackgroundDrawable(null);
                phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            } else if ("sdcard".equals(pendingStorePath)) {
                sdModeButton.setBackgroundDrawable(null);
                sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
                phoneModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
                phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            }
        }
        // When external storage is not mounted, phone is forced whatever was chosen above. For
        // example, a stored sdcard with no card gives phone for both fields and sets
        // storeChangedToPhone, so the exit path can save phone even though hasPendingChanges sees
        // no store difference.
        if (!isSdCardMounted()) {
            sdModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            if ("sdcard".equals(pendingStorePath)) {
                storeChangedToPhone = true;
            }
            pendingStorePath = "phone";
            savedStorePath = "phone";
        }
        StorageLocationClickListener listener = new StorageLocationClickListener(this);
        // The storage buttons accept taps only when the intent has no true COME_FROM_OFFLINE extra
        // and the network is connected; the listener is attached in both cases.
        if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false) && NetStateManager.isNetWorkConnected()) {
            sdModeButton.setClickable(true);
            phoneModeButton.setClickable(true);
        } else {
            sdModeButton.setClickable(false);
            phoneModeButton.setClickable(false);
        }
        sdModeButton.setOnClickListener(listener);
        phoneModeButton.setOnClickListener(listener);
    }

    final boolean isSdCardMounted() {
        // True only for the fully mounted state; read-only and shared states count as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * 注册清除缓存布局
     */
    private void initClearCacheView() {
        clearCacheLayout = (RelativeLayout)findViewById(R.id.clear_webview_cache_layout);
        // The clear-cache row gets a listener built with this activity; clearWebViewCache below is
        // package-private.
        clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));
    }

    /**
     * 注册WLAN优先的单选按钮
     */
    private void initWlanViews() {
        wlanFirstOnButton = (Button)findViewById(R.id.setting_wlan_first_on);
        wlanFirstOffButton = (Button)findViewById(R.id.setting_wlan_first_off);
        // Styled from the saved value, which equals the pending value at this point.
        if (savedWlanFirstOn) {
            wlanFirstOnButton.setBackgroundDrawable(null);
            wlanFirstOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            wlanFirstOffButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            wlanFirstOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        } else {
            wlanFirstOnButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            wlanFirstOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            wlanFirstOffButton.setBackgroundDrawable(null);
            wlanFirstOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));

        }
        ToggleClickListener mListener = new ToggleClickListener(this);
        wlanFirstOnButton.setOnClickListener(mListener);
        wlanFirstOffButton.setOnClickListener(mListener);

    }

    /**
     * 清除WebView缓存
     */
    final boolean clearWebViewCache() {
            // Chooses the cache folder name by API level: webviewCacheChromium from
            // ICE_CREAM_SANDWICH_MR1 on, webviewCache below that.
            boolean result = false;
            File webviewCache = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                webviewCache = new File(getCacheDir() + "/webviewCacheChromium");
            } else {
                webviewCache = new File(getCacheDir() + "/webviewCache");
            }
            // Returns true whenever the folder existed as a directory, whether or not the deletes
            // below succeed.
            if (webviewCache != null && webviewCache.exists() && webviewCache.isDirectory()) {
                File[] listFiles = webviewCache.listFiles();
                // Deletes only the direct entries. File.delete returns false for a non-empty
                // subdirectory, and then the folder delete that follows fails too.
                for (File file : listFiles) {
                    file.delete();
                }
                webviewCache.delete();
                result = true;
            }
            return result;
    }

    /**
     * 初始化离线下载单选按钮
     */
    private void initDownloadViews() {
        offlineDownloadOnButton = (Button)findViewById(R.id.offline_download_on);
        offlineDownloadOffButton = (Button)findViewById(R.id.offline_download_off);
        // Same styling rule as the WLAN pair, keyed on the saved offline-download value.
        if (savedOfflineDownloadOn) {
            offlineDownloadOnButton.setBackgroundDrawable(null);
            offlineDownloadOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            offlineDownloadOffButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            offlineDownloadOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        } else {
            offlineDownloadOnButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            offlineDownloadOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            offlineDownloadOffButton.setBackgroundDrawable(null);
            offlineDownloadOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }

        DownloadClickListener mListener = new DownloadClickListener(this);
        offlineDownloadOnButton.setOnClickListener(mListener);
        offlineDownloadOffButton.setOnClickListener(mListener);
    }

    /**
     * 初始化继续播放单选按钮
     */
    private void initContinuePlayViews() {
        continuePlayOnButton = (Button)findViewById(R.id.continueplay_on);
        continuePlayOffButton = (Button)findViewById(R.id.continueplay_off);
        // Same styling rule, keyed on the saved continue-play value.
        if (savedContinuePlayOn) {
            continuePlayOnButton.setBackgroundDrawable(null);
            continuePlayOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            continuePlayOffButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            continuePlayOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        } else {
            continuePlayOnButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            continuePlayOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            continuePlayOffButton.setBackgroundDrawable(null);
            continuePlayOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        }

        ContinuePlayClickListener mListener = new ContinuePlayClickListener(this);
        continuePlayOnButton.setOnClickListener(mListener);
        continuePlayOffButton.setOnClickListener(mListener);

    }

    /**
     * 注册默认设置布局
     */
    private void initDefaultSettingView() {
        defaultSettingLayout = (RelativeLayout)findViewById(R.id.default_Setting);
        DefaultSettingClickListener listener = new DefaultSettingClickListener(this);
        // Uses the same offline and network test as the storage buttons, but here it also hides
        // the row when the test fails.
        if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false) && NetStateManager.isNetWorkConnected()) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingLayout.setClickable(true);
        } else {
            defaultSettingLayout.setVisibility(View.GONE);
            defaultSettingLayout.setClickable(false);
        }
        defaultSettingLayout.setOnClickListener(listener);
    }

    /**
     * 返回默认设置
     */
    final void restoreDefaults() {

        // Taken before anything changes: 0 when the pending user id is the string "3", otherwise
        // 1. It only chooses the toast text at the end.
        int userIdFlag = "3".equals(pendingUserId) ? 0 : 1;
        // 点击恢复出厂设置按钮后，将所有控件都设置为默认选中
        AppConfig.setWlanReminder(true);

        AppConfig.setCacheReminder(false);

        AppConfig.setVolume(21);
        AppConfig.setShowVolumePanel(true);
        AppConfig.setLineSpacing(1.25f);
        AppConfig.setPageAnimation(2);

        AppConfig.setAudioPlayState(0);
        AppConfig.setWheelPageTurn(false);
        AppConfig.setReaderStyle(AppConfig.getDefaultReaderStyle());
        AppConfig.setNightMode(false);
        // Each pending field is reset together with its AppConfig value, so the screen's state
        // matches what was written. The saved fields are not touched, so hasPendingChanges will
        // still see differences on exit.
        pendingNightMode = false;

        AppConfig.setNotifyMode(3);
        AppConfig.setVibrate(false); // 震动
        AppConfig.setRing(true); // 铃声
        AppConfig.setMessageNotify(false);
        pendingMessageNotify = false;

        /**
         * 设置默认驻留内存
         */
        AppConfig.setResidentMemory(true);
        // This decides whether applySettings starts or stops the resident-memory service on exit.
        residentMemoryEnabled = true;

        // 60000 has no case of its own in timeoutToIndex and falls to position 3. The new timeout
        // is also applied right away, not only stored.
        timeoutSpinner.setSelection(timeoutToIndex(60000), false);
        AppConfig.setScreenOffTimeout(60000);
        SettingsHelper.applyScreenOffTimeout(this, 60000);
        pendingScreenOffTimeout=60000;
        /** 字体 */
        AppConfig.setSystemFont(false);

        // 字体大小(默认为第二种)
        AppConfig.setFontSize(AppConfig.DEFAULT_FONT_SIZE);

        AppConfig.setCustomCacheDir(false);

        // The storage default follows the mount state at this moment, with the same button styling
        // as initStoreViews.
        if (isSdCardMounted()) {
            sdModeButton.setBackgroundDrawable(null);
            sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            phoneModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            AppConfig.setStorePath("sdcard");
            pendingStorePath = "sdcard";
        } else {
            sdModeButton.setBackgroundResource(R.drawable.setting_white_button_bg);
            sdModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
            AppConfig.setStorePath("phone");
            pendingStorePath = "phone";
        }
        /** 设置立即离线下载为默认值 */
        AppConfig.setOfflineDownloadDelayed(false);
        // Immediate offline download is on by default, so the On button gets the selected styling.
        AppConfig.setOfflineDownload(true);
        pendingOfflineDownloadOn = true; // 设置离线下载默认为开
        offlineDownloadOnButton.setBackgroundDrawable(null);
        offlineDownloadOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        offlineDownloadOffButton.setBackgroundResource(R.drawable.setting_white_button_bg);
        offlineDownloadOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        // WLAN-first defaults to off, so the Off button gets the selected styling.
        AppConfig.setWlanFirst(false);/** 设置WLAN优先默认为关 */
        pendingWlanFirstOn = false;

        wlanFirstOnButton.setBackgroundResource(R.drawable.setting_white_button_bg);
        wlanFirstOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        wlanFirstOffButton.setBackgroundDrawable(null);
        wlanFirstOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        AppConfig.setContinuePlay(false);
        pendingContinuePlayOn = false; // 设置继续播放默认为关

        continuePlayOnButton.setBackgroundResource(R.drawable.setting_white_button_bg);
        continuePlayOnButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
        continuePlayOffButton.setBackgroundDrawable(null);
        continuePlayOffButton.setTextColor(getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        // One save persists all the setters above.
        AppConfig.save();
        // Without a network, the success toast shows only when userIdFlag is 0; otherwise the
        // airplane-mode message shows. With a network, the success toast always shows.
        if (!NetStateManager.isNetWorkConnected()) {
            if (userIdFlag==0) {
                Toast.makeText(SettingCustomer.this, R.string.settingPref_backto_default_success, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_airplane, Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(SettingCustomer.this, R.string.settingPref_backto_default_success, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断是否有变化
     */
    private boolean hasPendingChanges() {

        // Besides the return value, this sets the change flags and storeSaveFailed, which
        // applySettings reads afterwards, so it must run before applySettings.
        boolean changesExist = false;
        screenOffTimeoutChanged = pendingScreenOffTimeout != savedScreenOffTimeout;

        messageNotifyChanged = pendingMessageNotify != savedMessageNotify;

        // A difference in either page-turn mode or night mode sets the single pageModeChanged
        // flag.
        if (pendingPageTurnMode != savedPageTurnMode
                || pendingNightMode != savedNightMode) {
            pageModeChanged = true;
        }

        offlineDownloadChanged = pendingOfflineDownloadOn == savedOfflineDownloadOn ? false : true;
        wlanFirstChanged = pendingWlanFirstOn == savedWlanFirstOn ? false : true;
        // Uses equals, so pendingStorePath must not be null; initStoreViews sets it to phone or
        // sdcard unless the stored value was something else.
        storePathChanged = !pendingStorePath.equals(savedStorePath);
        continuePlayChanged = pendingContinuePlayOn == savedContinuePlayOn ? false : true;

        // When storage is shared, the store change is discarded and storeSaveFailed is set, which
        // makes applySettings put back the saved path.
        String storage = Environment.getExternalStorageState();
        // 判断sd卡共享
        if (storage.equals(Environment.MEDIA_SHARED)) {
            storePathChanged = false;
            storeSaveFailed = true;
        } else {
            storeSaveFailed = false;
        }
        // A changed user id sets both account flags; only userIdChanged is read later, in
        // applySettings.
        if (!pendingUserId.equals(savedUserId)) {
            accountChanged = true;
            userIdChanged = true;
        }
        /**
         * 驻留内存是否发生变化
         */
        if (savedResidentMemory != residentMemoryEnabled) {
            // Compares against residentMemoryEnabled, the field restoreDefaults and the listeners
            // update.
            residentMemoryChanged = true;
        }
        // For example, a restore-defaults run that changes only the timeout from 30000 to 60000
        // makes screenOffTimeoutChanged true, so this returns true.
        changesExist = storePathChanged || accountChanged || wlanFirstChanged
                || offlineDownloadChanged || pageModeChanged || continuePlayChanged
                || messageNotifyChanged|| residentMemoryChanged || screenOffTimeoutChanged;
        return changesExist;
    }

    /**
     * 退出
     */
    final void finishWithSave() {
        // With changes, saving is left to saveAndFinish. The phone-storage switch from
        // initStoreViews is only written here when nothing else changed.
        if (hasPendingChanges()) {
            saveAndFinish();
        } else {
            if (storeChangedToPhone) {
                AppConfig.setStorePath(pendingStorePath);
                AppConfig.save();
                Toast.makeText(SettingCustomer.this, R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_nothing, Toast.LENGTH_SHORT).show();
            }
        }
        // Finishes in every case, including after saveAndFinish declined to save, so from this
        // path the screen always closes.
        SettingCustomer.this.finish();
    }

    /**
     * 保存并退出
     */
    private void saveAndFinish() {
        // Reads the path stored in AppConfig, not the pending one. An sdcard path with no mounted
        // card shows the discard toast and skips both applySettings and finish.
        if ("sdcard".equals(AppConfig.getStorePath()) && !isSdCardMounted()) {
            Toast.makeText(this, getString(R.string.settings_store_discard), Toast.LENGTH_SHORT).show();
        } else {
            // applySettings relies on the flags that the preceding hasPendingChanges call set.
            applySettings();
            this.finish();
        }
    }

    private void requestLogin() {
        // Starts a login with this activity and loginCallback; the outcome arrives through that
        // callback.
        LoginHelper.login(SettingCustomer.this, this.loginCallback);
    }

    /**
     * 保存的存储类型为手机时，重设存储路径到手机
     */
    final void restorePhoneStore() {
        // Writes phone only when the snapshot equals phone; any other snapshot leaves AppConfig
        // unchanged.
        if (savedStoreSnapshot.equals("phone")) {
            AppConfig.setStorePath("phone");
            AppConfig.save();
        }
    }

    /**
     *保存设置的选项
     */
    public void applySettings() {
        // Uses the flag from the last hasPendingChanges call, so calling this before it would skip
        // the timeout.
        if (screenOffTimeoutChanged) {
            SettingsHelper.applyScreenOffTimeout(SettingCustomer.this, pendingScreenOffTimeout);
        }
        /**
         * 根据设置启动或停止常驻内存服务
         */
        if (!residentMemoryEnabled) {
            // Checks for the service by its fully qualified class-name string, so the service is
            // only started or stopped when its running state differs from the choice.
            if (ServiceUtils.isServiceRunning(SettingCustomer.this,
                    "com.obletec.bplusc.memoryresident.ReaderResidentMemoryService")) {
                stopService(new Intent(SettingCustomer.this, ReaderResidentMemoryService.class));
            }
        } else {

            if (!ServiceUtils.isServiceRunning(SettingCustomer.this,
                    "com.obletec.bplusc.memoryresident.ReaderResidentMemoryService")) {
                startService(new Intent(SettingCustomer.this, ReaderResidentMemoryService.class));
            }
        }
        // Offline, a changed user id is undone by writing the saved id back, and the airplane
        // message takes the place of any storage message.
        if (!NetStateManager.isNetWorkConnected()) {
            if (userIdChanged) {
                AppConfig.setUserId(savedUserId);
                AppConfig.save();
                Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_airplane,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A shared-storage failure puts the saved path back and shows the failure toast;
                // otherwise the success toast shows.
                if (storeSaveFailed) {
                    AppConfig.setStorePath(savedStorePath);
                    AppConfig.save();
                    Toast.makeText(SettingCustomer.this, R.string.settingpref_save_store_failed, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_success, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            // Online, the login request and the storage check both run, so a changed id still gets
            // a storage result toast.
            if (userIdChanged) {
                requestLogin();
            }

            if (storeSaveFailed) {
                AppConfig.setStorePath(savedStorePath);
                AppConfig.save();
                Toast.makeText(SettingCustomer.this, R.string.settingpref_save_store_failed, Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initHelpers, because loadSettings reads AppConfig.
        AppConfig.init(this);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_custom_new);
        // Helpers load the saved values and create the views used by dialogs 1 and 3; initViews
        // then needs both the layout and those values.
        initHelpers();
        initViews();
        // The presenter is built after initViews has run.
        initPresenter();
        // Set only after every init step has returned.
        initialized = 1;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialogs for ids 1, 3 and 6; any other id returns null.
        Dialog dialog = null;
        switch (id) {
            // Reader-menu dialog with reserve confirm and cancel buttons, built around the
            // readerMenuView from initHelpers.
            case 1:
                DialogBuilder readerMenuDialog = new DialogBuilder(this, 0, 2);
                readerMenuDialog.setCustomView(readerMenuView);
                dialog = readerMenuDialog.setPositiveButton(R.string.bookstore_reserve_confirm, new ReserveConfirmListener(this, readerMenuDialog))
                        .setNegativeButton(R.string.bookstore_reserve_cancel, new ReserveCancelListener(this, readerMenuDialog));
            break;
            // Timeout dialog that uses the TimeoutOptionsDialog from initHelpers; it can be
            // dismissed with the back key.
            case 3:
                TimeoutOptionsDialog timeoutDialog = this.timeoutDialog;
                DialogBuilder timeoutDialogBuilder = new DialogBuilder(this, 0, 2);
                timeoutDialogBuilder.setCustomView(timeoutDialog)
                        .setPositiveButton(R.string.button_confirm, new ConfirmDialogListener(this, timeoutDialogBuilder))
                        .setNegativeButton(R.string.button_cancel, new DialogCancelListener(this, timeoutDialogBuilder));

                timeoutDialogBuilder.setCancelable(true);
                dialog = timeoutDialogBuilder;
            break;
            // Message dialog about cancelling an update. It cannot be dismissed with back, so one
            // of its two buttons must be used.
            case 6:
                DialogBuilder dialogBuilder = new DialogBuilder(this, 0, 2);
                dialogBuilder.setMessage(R.string.cancel_update_dialog_msg)
                        .setPositiveButton(R.string.button_confirm, new UpdateConfirmListener(this, dialogBuilder))
                        .setNegativeButton(R.string.button_cancel, new UpdateCancelListener(this, dialogBuilder));
                dialogBuilder.setCancelable(false);
                dialog = dialogBuilder;
            break;
        }
        // The DialogBuilder itself is returned as the Dialog.
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // References to views and helpers are dropped before super.onDestroy.
        if (storePositionLayout != null){
            storePositionLayout = null;
        }
        if (sdModeButton != null){
            sdModeButton = null;
        }
        if (phoneModeButton != null){
            phoneModeButton = null;
        }
        if (defaultSettingLayout != null){
            defaultSettingLayout = null;
        }
        if (timeoutDialog != null) {
            timeoutDialog = null;
        }
        if (cacheCleaner != null) {
            cacheCleaner = null;
        }
        if (headerText != null) {
            headerText = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and menu are consumed by returning true; every other key goes to the superclass.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the press is recorded here; saving happens on release in onKeyUp.
                backKeyPressed = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // 屏蔽菜单键
        } else {
            // Keys other than back and menu keep their default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acts only when this activity saw the matching press, and clears the flag so a single
            // release is handled once.
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                if (hasPendingChanges()) {
                    // Unlike finishWithSave, this path does not call finish after saveAndFinish.
                    // When the sdcard path is discarded, the screen stays open.
                    saveAndFinish();
                } else {
                    // Same storage handling as finishWithSave: the switch to phone is saved only
                    // when no other change exists.
                    if (storeChangedToPhone) {
                        AppConfig.setStorePath(pendingStorePath);
                        AppConfig.save();
                        Toast.makeText(SettingCustomer.this, R.string.settings_store_change_phone, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_nothing, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Closes the screen only on the no-changes branch; after saveAndFinish,
                    // closing is left to that method.
                    SettingCustomer.this.finish();
                }
            }
        } else {
            // Keys other than back keep their default release handling.
            result = super.onKeyUp(keyCode, event);
        }
        return result;

    }

    @Override
    protected void onPause() {
        // Nothing is saved on pause; settings are applied only on the exit paths above.
        super.onPause();
    }

}
