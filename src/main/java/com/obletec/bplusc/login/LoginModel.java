/*
 * Singleton that signs the device in to the server by network, SMS token, saved user name and
 * password, or guest login, and reacts to the replies. getLoginType picks a method from
 * connectivity, operator type, roaming, SEND_SMS permission and saved credentials; autoLogin and
 * the public login methods build a request Bundle for AuthenticatePresenter, some first fetching a
 * token on a main-looper handler. Replies reach onTokenResult and onAuthenticateResult, which
 * retry, fall back to guest, or store account data, broadcast and start follow-up syncs. Outcomes
 * go to the caller's Handler as message codes, and initialize must run first.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.drm.ClientHashProvider;
import com.obletec.bplusc.content.DownloadThread;
import com.obletec.bplusc.bookshelf.BookShelfUpdater;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.OfflineBookManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.CatalogStore;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.NetworkType;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.httpservice.util.CryptoUtil;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.AuthenticatePresenter;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.LocalBookSyncPresenter;
import com.obletec.bplusc.presenter.RecommendPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.settings.SettingsManager;
import com.obletec.bplusc.view.ChannelItem;
import com.norsavio.client.R;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginModel {
    private static final String LOG_TAG = "LoginModel";
    /**
     * Replaced by initialize whenever it is given a different Context; getInstance builds a
     * context-less one only if initialize has not run.
     */
    private static LoginModel instance = null;

    /**
     * Set true only when an authenticate reply carries code "0"; checkSmsState clears it again for
     * a new user, and resetAuthState clears it outright.
     */
    private boolean authenticated;
    /**
     * Checked when an authenticate reply arrives: if true, that reply is discarded and the flag
     * cleared, unless a new login request resets the flag first.
     */
    private boolean cancelRequested;
    /**
     * Snapshot of the auto-login flag and of authenticated, taken before each accepted reply is
     * applied; restoreAuthState puts both back.
     */
    private boolean savedLoginFlag;
    private boolean savedAuthenticated;
    private boolean subscribed;
    /**
     * Receives outcome codes: AUTO_LOGIN_SUCCESS, NEW_USER or SMS_BINDING on success, 4 for a
     * suspended account, AUTO_LOGIN_ERROR on failure and -2 when SMS token fetching gives up.
     * Login calls with a non-null handler replace it; autoLogin replaces it even with null.
     */
    private Handler uiHandler;

    Context context;
    private String userId;
    private String ownerId;
    private String ownerName = "";
    /**
     * 0 means not yet chosen; getLoginType runs determineLoginType for any value <= 0, which
     * includes LOGIN_TYPE_NO_LOGIN.
     */
    int loginType = 0; // the login type of current app
	
    private LoginResponse loginInfo;
    private String catalogId;
    private String subscribeCode;
    private boolean includeResponse;
    private String encodedMsisdn;
    private String rawMsisdn;
    private String imageUrl = "";
    String imageName = ""; // for picture name
    /**
     * Copied from loginType only on a successful authenticate, so isLoggedIn and restoreAuthState
     * see the method that succeeded rather than the one last attempted.
     */
    private int lastLoginType = -1;
    Handler tokenHandler;
    private String mParseToken = "";
    /**
     * True from the start of an autoLogin until an authenticate reply arrives or the attempt
     * fails; a second autoLogin while it is true reports AUTO_LOGIN_ERROR and clears it instead of
     * starting another login.
     */
    private boolean mIsAutoLoggingIn = false;
    /**
     * Set by requestToken: the requested type when a login SMS is sent, LOGIN_TYPE_GUEST
     * otherwise.
     */
    int pendingLoginType;
    PhoneStateManager tokenManager;
    /**
     * Consecutive token failures since the last success, compared with MAX_FAIL_TIME in
     * onTokenResult.
     */
    private int tokenFailCount = 0;
    /**
     * Armed by loginWithSavedToken and cleared by the first retry in onAuthenticateError, so each
     * SMS login gets at most one token-related retry.
     */
    private boolean smsChargePending;
    
    /**
     * Target for presenter replies (authenticate, bookmarks, recommendation, user info, image
     * download); created at field initialisation so the constructor can hand it to
     * AuthenticatePresenter.
     */
    Handler mainHandler = new MainHandler(this);
    
    /**
     * Set when a network login is sent off a WAP connection; an error reply then retries through
     * loginWithSavedToken, which clears it and, seeing it set, takes the SMS path instead of
     * calling loginByNetwork again.
     */
    private boolean retryPending = false;
    NetworkType networkType = null;
    private AuthenticatePresenter authenticatePresenter;
    private OfflineBookManager shelfRepository;
    private Handler tokenHandlerRef = new TokenHandler(this);
    /**
     * Passed to LocalBookSyncPresenter so local-book sync replies go to their own handler rather
     * than mainHandler.
     */
    private Handler authHandler = new AuthHandler(this);

	private LoginModel() {
    }

    /**
     * Only initialize calls this. userId is loaded last because refreshUserId may call
     * getLoginType, which needs the context and phone-state manager already set.
     */
    private LoginModel(Context context) {
    	this.context = context;
    	tokenManager = PhoneStateManager.getInstance(context);
    	authenticatePresenter = new AuthenticatePresenter(context, mainHandler);
    	shelfRepository = OfflineBookManager.getInstance(this.context);
    	NetStateManager.registerHandler(tokenHandlerRef, 0);
    	refreshUserId();
    }
    
    /**
     * Called only after a successful authenticate that is not NEW_USER, once onLoginSuccess has
     * filled loginInfo, which downloadLoginImage reads.
     */
    private void runPostLoginTasks() {
        // The shelf takes the server's bookmarks once the phone's are uploaded (MainHandler, 37).
        syncBookmarks();
        requestUserInfo();
        downloadLoginImage();
        startCatalogSync();
        fetchRecommendation();
        SettingsManager.getInstance(context).refresh();
        syncLocalBooks();
    }

    /**
     * Sync user's local books
     */
    private void syncLocalBooks() {
        // Runs only when the local shelf screen exists and a non-empty catalog list is loaded;
        // otherwise nothing is sent.
        if (LocalMainActivity.getInstance() != null && CatalogStore.getCatalogList() != null && !CatalogStore.getCatalogList().isEmpty()) {
            LocalBookSyncPresenter presenter = new LocalBookSyncPresenter(context, authHandler);
            presenter.sendRequest(null);
        }
    }

    /**
     * Start catalog sync
     */
    private void startCatalogSync() {
        new DownloadThread(null, null, "0", context, 1).start();
    }
    
    private void fetchRecommendation() {
        // AppConfig must be initialised before the recommendation flag is read; the request goes
        // out only while that flag is unset.
        AppConfig.init(context);
        if (!AppConfig.isRecommendationLoaded()) {
            // 17-digit local time stamp: four-digit year, then month, day, hour, minute and second
            // in two digits each, then three-digit milliseconds.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            RecommendPresenter presenter = new RecommendPresenter(context, mainHandler);
            Bundle bundle = new Bundle();
            bundle.putString("timestamp", timestamp);
            bundle.putString("recommendType", "1");
            presenter.sendRequest(bundle);
        }
    }

    /**
     * Uploads the phone's reading positions for a logged-in non-guest user; with no shelf books it
     * skips the upload and goes straight to syncLocalShelf.
     */
    private void syncBookmarks() {
        if (this.isLoggedIn()) {
            List<DownloadData> bookList = shelfRepository.getBooks();
            if (bookList != null && bookList.size() > 0) {
                List<BookmarkItem> bookmarkList = new ArrayList<BookmarkItem>();
                // Walks the shelf list backwards, so with books A, B, C the bookmarks are sent as
                // C, B, A.
                for (int i = bookList.size() - 1; i >= 0; i--) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.contentId = bookList.get(i).contentId;
                    bookmarkItem.chapterId = bookList.get(i).chapterId;
                    bookmarkItem.position = bookList.get(i).position;
                    bookmarkList.add(bookmarkItem);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookmarkList", (Serializable) bookmarkList);

                BookmarkSyncPresenter bookmarkSyncPresenter = new BookmarkSyncPresenter(context, mainHandler);
                bookmarkSyncPresenter.sendRequest(bundle);
            }
            else {
                syncLocalShelf();
            }
        }
    }
    
    /**
     * Only a forced call with no login SMS already in progress sends a new SMS and keeps the
     * requested type; otherwise pendingLoginType falls back to LOGIN_TYPE_GUEST. The IMSI is saved
     * and the fetch scheduled in every case.
     */
    private void requestToken(int type, boolean isForceChange) {
        Logger.debug(LOG_TAG, "requestToken checkSimState");
        if (tokenManager.isSmsSending() || !isForceChange) {
            pendingLoginType = LoginModel.LOGIN_TYPE_GUEST;
        }
        else {
            tokenManager.sendLoginSms();
            pendingLoginType = type;
        }
        tokenManager.saveImsi();
        startTokenRequest();
        Logger.debug(LOG_TAG, " send get Token request");
    }

    /**
     * Login methods; LOGIN_TYPE_NO_LOGIN (-1) is declared further down and 0 means undetermined.
     */
    public static final int LOGIN_TYPE_NETWORK       = 1;
    public static final int LOGIN_TYPE_SMS           = 2;
    public static final int LOGIN_TYPE_USER_PASSWORD = 3;
    public static final int LOGIN_TYPE_GUEST         = 4;

    /**
     * Succeeds only when both saved user name and password are non-blank, storing the URL-encoded
     * name (e.g. "a b@c" becomes "a+b%40c") in encodedMsisdn and the password in rawMsisdn.
     */
    private boolean prepareMsisdn() {
        boolean startMon = false;
        String userName = AppConfig.getSavedUserName();
        String userPass = AppConfig.getSavedPassword();
        if (!StringUtils.isBlank(userPass) && !StringUtils.isBlank(userName)) {
            try {
                encodedMsisdn = URLEncoder.encode(userName, "UTF-8");
                rawMsisdn = userPass;
                startMon = true;
            }
            catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return startMon;
    }

    /**
     * Builds a new instance on first use or when the Context differs by reference, discarding the
     * old state.
     */
    public static void initialize(Context context) {
        Logger.debug(LOG_TAG, "initLoginModel");
        if (null == instance || instance.context != context) {
        	instance = new LoginModel(context);
        }
    }

    /**
     * With MAX_FAIL_TIME at 1 the first token failure is retried once and the second ends the
     * attempt.
     */
    private static final int MAX_FAIL_TIME = 1;
    public static final int AUTO_LOGIN_SUCCESS = 1;
    public static final int AUTO_LOGIN_ERROR = 5;

    /**
     * Code "0" resets the failure count, stores the token, resets the stored counter to "0" and
     * keeps its decrypted form; an SMS login then authenticates at once. Any other code counts a
     * failure: count 1 retries unforced, count 2 on an SMS login tells the UI -2, resets and falls
     * back to guest login. Any pending SMS send is cancelled first.
     */
    void onTokenResult(String retCode, ResponseData data) {
        tokenManager.cancelSmsSending();
        TokenParser parser = new TokenParser();
        if (retCode.equals("0")) {
            tokenFailCount = 0;
            String token = parser.parseToken(data);
            PhoneStateManager.storeToken(token);
            PhoneStateManager.storeCounter("0");
            Logger.info(LOG_TAG, "save token");
            mParseToken = CryptoUtil.decrypt(token);
            Logger.info(LOG_TAG, "decrypt Token");
            if (getLoginType() == LOGIN_TYPE_SMS) {
                sendAuthenticateRequest();
                Logger.info(LOG_TAG, " get token sucess,sms login.");
            }
        }
        else {
            tokenFailCount++;
            if (tokenFailCount <= MAX_FAIL_TIME) {
                Logger.info(LOG_TAG, "Get token failure try again.");
                requestToken(LOGIN_TYPE_GUEST, false);
            }
            else if (getLoginType() == LOGIN_TYPE_SMS) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(-2);
                    Logger.debug(LOG_TAG, "send message to ui");
                }
                tokenFailCount = 0;
                mIsAutoLoggingIn = false;
                loginAsGuest(true, uiHandler);
            }
        }
    }

    /**
     * Before applying a reply it snapshots state for restoreAuthState and marks the app as logging
     * in. On "0" it records the successful type, builds LoginResponse, lets checkSmsState override
     * the message code, stores account data and, except for a new user, starts the follow-up
     * syncs; the UI gets the code and a refresh broadcast goes out. Any other code goes to
     * onAuthenticateError.
     */
    void onAuthenticateResult(String retCode, String data) {
    	// Cleared even for a discarded reply, so a later autoLogin can start.
    	mIsAutoLoggingIn = false;
        if (!cancelRequested) {
            savedAuthenticated = authenticated;
            authenticated = false;
            savedLoginFlag = AppConfig.isAutoLoginEnabled();
            AppConfig.setLoggingIn(true);

            if (retCode.equals("0")) {
            	Logger.warn(LOG_TAG, "Authenticate success");
            	authenticated = true;
            	lastLoginType = loginType;
            	// Only the SMS and network methods clear the pending-SMS setting.
            	if (loginType == LoginModel.LOGIN_TYPE_SMS || loginType == LoginModel.LOGIN_TYPE_NETWORK) {
            	    AppConfig.setSmsPending(false);
            	    AppConfig.commit();
            	}
            	Message msg = Message.obtain();            	
            	msg.what = AUTO_LOGIN_SUCCESS;
            	// arg1 carries the reply code as a number, 0 here.
            	msg.arg1 = Integer.valueOf(retCode);
            	// With no body, the UI still hears success but no account data is stored and no
            	// sync starts.
            	if (data != null) {
                    loginInfo = new LoginResponse(context, data);
                    int smsState = checkSmsState(retCode);
                    if (smsState != AUTO_LOGIN_SUCCESS) {
                        msg.what = smsState;
                    }
                    onLoginSuccess();
                    // A new user skips the syncs; checkSmsState has already set authenticated back
                    // to false for that case.
                    if (smsState != NEW_USER) {
                    	runPostLoginTasks();
                    } 
            	}    
            	if (uiHandler != null) {
            		uiHandler.sendMessage(msg);
            		Logger.debug(LOG_TAG,"send message to ui");
            	}
            	// Pages that wait on this sign-in (JSWebView.sessionOut) go on to their successAction.
            	context.sendBroadcast(new Intent("WEB_VIEW_REFRESH_ACTION_listenlistencpxy"));
            }
            else {
                onAuthenticateError(retCode);
            }
        }
        else {
            // The discarded reply consumes the cancel; the next reply is handled normally.
            cancelRequested = false;
        }
    }

    /**
     * Server codes onAuthenticateError treats specially, each compared as the decimal string of
     * the constant.
     */
    private static final int ERRCODE_ACCOUNT_SUSPENDED = 7070;
    private static final int ERRCODE_VISIBLE_TOKEN = 9004;
    private static final int ERRCODE_RETRY_TOKEN_CMWAP = 9002;
    private static final int ERRCODE_RETRY_TOKEN_CMNET = 9003;

    /**
     * Checks in order: a suspended account sends 4 to the UI; a network login with retryPending
     * retries via loginWithSavedToken; an SMS login with smsChargePending resends once on
     * ERRCODE_VISIBLE_TOKEN, or clears the stored token and forces a new token on either
     * retry-token code; everything else reports AUTO_LOGIN_ERROR with the code in arg1, e.g.
     * "1001" gives arg1 1001.
     */
    private void onAuthenticateError(String retCode) {
        if (retCode.equals(String.valueOf(ERRCODE_ACCOUNT_SUSPENDED))) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(4);
                Logger.debug(LOG_TAG,"send message to ui");
            }
        } else if (loginType == LOGIN_TYPE_NETWORK && retryPending == true) {
            // The retry forces includeResponse to true and keeps the current UI handler.
            loginWithSavedToken(null, true, uiHandler);
        } else if (getLoginType() == LOGIN_TYPE_SMS && smsChargePending) {
            if (retCode.equals(String.valueOf(ERRCODE_VISIBLE_TOKEN))) {
                // Cleared before resending so a second failure falls through to the plain error
                // branch instead of looping.
                smsChargePending = false;
                sendAuthenticateRequest();
            }
            else if (retCode.equals(String.valueOf(ERRCODE_RETRY_TOKEN_CMWAP)) || retCode.equals(String.valueOf(ERRCODE_RETRY_TOKEN_CMNET))) { // get token again
                smsChargePending = false;
                PhoneStateManager.storeToken("");
                requestToken(8, true);
            }
            else { // error message
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = AUTO_LOGIN_ERROR;
                    msg.arg1 = Integer.valueOf(retCode);
                    uiHandler.sendMessage(msg);
                    Logger.debug(LOG_TAG,"send message to ui");
                }
            }
        }
        else {// auto login error
            if (uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = AUTO_LOGIN_ERROR;
                msg.arg1 = Integer.valueOf(retCode);
                uiHandler.sendMessage(msg);
                Logger.debug(LOG_TAG,"send message to ui");
            }
        }
    }

    /**
     * Shows a two-button dialog built from the sms_charge strings; autoLogin uses it when an
     * operator type 2 or 3 phone has no stored number or a changed SIM. Both listeners get this
     * model, the dialog and includeResponse; only the cancel listener gets the handler.
     */
    private void showSmsChargeDialog(Context context, boolean isIncludeResponse, Handler handler) {
        DialogBuilder dialog = new DialogBuilder(context, 0, 2);
        dialog.setTitle(R.string.sms_charge_title);
        dialog.setMessage(R.string.sms_charge_message);
        dialog.setPositiveButton(R.string.sms_charge_confirm, new SmsConfirmListener(this, dialog, context, isIncludeResponse));
        dialog.setNegativeButton(R.string.sms_charge_cancel, new SmsCancelListener(this, dialog, isIncludeResponse, handler));
        dialog.show();
    }

    /**
     * Values returned by checkSmsState and sent as msg.what; AUTO_LOGIN_SUCCESS (1) means no extra
     * step.
     */
    private static final int SMS_BINDING = 3;
    private static final int NEW_USER = 2;

    /**
     * Acts only when the reply says SMS is required: a new user yields NEW_USER and is marked
     * unauthenticated and still logging in; otherwise a device id differing from the saved one
     * yields SMS_BINDING unless the SIM is bound. Example: required, not new, device "B" against
     * saved "A", SIM unbound gives SMS_BINDING.
     */
    private int checkSmsState(String retCode) {
        int result = AUTO_LOGIN_SUCCESS;
        String deviceId = ErrorMessages.getDeviceId();
        boolean isNeedSmsAuth = loginInfo.isSmsRequired();
        String savedDeviceId = AppConfig.getSavedDeviceId();
        String preSavedDeviceId = AppConfig.getPreviousDeviceId();

        if (isNeedSmsAuth) {
            if (AppConfig.isNewUser()) {
                authenticated = false;
                AppConfig.setLoggingIn(true);
                result = NEW_USER;
            }
            else if (!deviceId.equals(savedDeviceId)) {
                // The saved id is overwritten with the current one, and the catalog-changed flag
                // cleared, only when the saved id also differs from the previous saved id.
                if (!preSavedDeviceId.equals(savedDeviceId)) {
                    AppConfig.setSavedDeviceId(deviceId);
                    AppConfig.setCatalogChanged(false);
                    AppConfig.commit();
                }
                if (!AppConfig.isSimBound()) {
                    result = SMS_BINDING;
                }
            }
        }
        return result;
    }

    /**
     * Returns whatever initialize built; if none exists it builds one with no context or
     * presenter, so initialize must run first for the login methods.
     */
    public static LoginModel getInstance() {
        if (instance == null) {
            instance = new LoginModel();
        }
        return instance;
    }

    /**
     * LOGIN_TYPE_NO_LOGIN is <= 0, so the next getLoginType picks a method afresh. Needs an
     * existing instance.
     */
    public static void resetAuthState() {
        instance.loginType = LoginModel.LOGIN_TYPE_NO_LOGIN;
        instance.authenticated = false;
        AppConfig.setLoggingIn(true);
    }
	
	/**
	 * Reloads the user id from the saved preferences.
	 */
	private void refreshUserId()
	{
		// Guest sessions use "00001", a missing saved id becomes "00000", otherwise the saved id
		// is used; getLoginType here may choose a login type as a side effect.
		AppConfig.init(context);
        if (getLoginType() == LoginModel.LOGIN_TYPE_GUEST) {
            userId = "00001";
        } else if (AppConfig.getUserId() == null) {
        	userId = "00000";
        }else{
        	userId = AppConfig.getUserId();
        }
		Logger.debug(LOG_TAG, "ReaderPreferences.getUserID()=" + AppConfig.getUserId());
	}
	
    public static final int LOGIN_TYPE_NO_LOGIN  = -1; // need login
	
	/**
	 * Each call bumps the shared session counter, stores it and derives the stoken from the
	 * decrypted token seed and that counter, so consecutive requests carry counters such as 5 then
	 * 6. Clearing cancelRequested first means an earlier cancel no longer applies.
	 */
	private void sendAuthenticateRequest() {
		cancelRequested = false;
        refreshUserId();
		String clientHash = new String(ClientHashProvider.getInstance(context).getHash());
		int counter =  ++ PhoneStateManager.sessionCounter;
		PhoneStateManager.storeCounter(String.valueOf(counter));
		String originToken = CryptoUtil.decrypt(AppConfig.getTokenSeed());	

		Bundle bundle = new Bundle();
		bundle.putString("clientHash", clientHash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", true);
		bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
		bundle.putBoolean("includeResponse", includeResponse);
		bundle.putString("homeChannelID", "48");
		bundle.putInt("counter", counter);
		bundle.putString("simsi",tokenManager.getImsiDigest());
		bundle.putString("stoken",PhoneStateManager.getStoken(originToken, counter));

		authenticatePresenter.sendRequest(bundle);
		Logger.info(LOG_TAG,"sendAuthenticateRequest get parse Token");
	}
	
	/**
	 * No connection gives LOGIN_TYPE_NO_LOGIN without touching loginType, so the choice is retried
	 * on later calls. Loadable saved credentials give user/password. Otherwise operator type 1 is
	 * network on WAP, guest when neither mobile-net nor Wi-Fi or while roaming, else SMS if
	 * SEND_SMS is granted; types 2 and 3 need a ready SIM and SEND_SMS for SMS; anything else is
	 * guest.
	 */
	private int determineLoginType() {
	    int type = LOGIN_TYPE_USER_PASSWORD;
	    if (!NetStateManager.isNetWorkConnected()) {
	        Logger.info("Kelan", "getCurrentLoginType Network did not connect-1");
	        type = LOGIN_TYPE_NO_LOGIN;
	    }
	    else {
	        // prepareMsisdn runs only when credentials are flagged as saved, and fills
	        // encodedMsisdn and rawMsisdn as a side effect.
	        if (AppConfig.isCredentialsSaved() && prepareMsisdn()) {
	            loginType = LoginModel.LOGIN_TYPE_USER_PASSWORD;
	            Logger.info("Kelan", "getCurrentLoginType record user name/password " + loginType);
	        }
	        else {
	            switch (PhoneStateManager.getOperatorType(context)) {
	            case 0:
	                type = LoginModel.LOGIN_TYPE_GUEST;
	                break;
	            case 1:
	                if (NetStateManager.getProxyType() == NetworkType.MOBILE_WAP) {
	                    type = LoginModel.LOGIN_TYPE_NETWORK;
	                }
	                else if (NetStateManager.getProxyType() != NetworkType.MOBILE_NET
	                        && NetStateManager.getProxyType() != NetworkType.WIFI) {
	                    type = LoginModel.LOGIN_TYPE_GUEST;
	                }
	                else if (PhoneStateManager.isRoaming()) {
	                    type = LoginModel.LOGIN_TYPE_GUEST;
	                }
	                else if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.SEND_SMS")) {
	                    type = LoginModel.LOGIN_TYPE_SMS;
	                }
	                else {
	                    type = LoginModel.LOGIN_TYPE_GUEST;
	                }
	                break;
	            case 2:
	            case 3:
	                if (PhoneStateManager.isSimReady(context)
	                        && PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.SEND_SMS")) {
	                    type = LoginModel.LOGIN_TYPE_SMS;
	                }
	                else {
	                    type = LoginModel.LOGIN_TYPE_GUEST;
	                }
	                break;
	            default:
	                type = LoginModel.LOGIN_TYPE_GUEST;
	                break;
	            }
	        }

	        Logger.info(LOG_TAG, "getCurrentLoginType " + type);
	        // Stored so later getLoginType calls skip the determination.
	        loginType = type;
	    }

	    return type;
	}

    /**
     * A new main-looper handler is created per request and empty message 0 is posted to it, so the
     * work runs on the main thread.
     */
    private void startTokenRequest() {
        tokenHandler = new TokenRetryHandler(this, Looper.getMainLooper());
        tokenHandler.sendEmptyMessage(0);
    }

    /**
     * Requests the image only when the reply names an image different from the last saved one and
     * gives a non-empty URL.
     */
    private void downloadLoginImage() {
        imageUrl = loginInfo.imageUrl; // get image url
        imageName = loginInfo.imageName; // get image name
        String lastImage = AppConfig.getLastImageName(); // get saved image name
        if (imageName != null) {
            if (!imageName.equals(lastImage) && !"".equals(imageUrl)) {
                DownloadContentPresenter presenter = new DownloadContentPresenter(context, mainHandler, DownloadType.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", imageUrl);
                presenter.sendRequest(bundle);
            }
        }
    }

    /**
     * The owner name comes from the first channel whose id matches the owner id ignoring case;
     * without a match it keeps its earlier value, initially "". Subscription is true only for code
     * "1". The broadcast carries isChangeUser when the server's user id differs from the current
     * one, e.g. "00001" then "12345"; a null server id leaves userId unchanged.
     */
    private void onLoginSuccess() {
        ownerId = loginInfo.getOwnerId();
        if (ownerId != null && !ownerId.equalsIgnoreCase("")) {
            ArrayList<ChannelItem> idList = new ArrayList<ChannelItem>();
            idList = loginInfo.getChannels();
            if (idList != null && idList.size() > 0) {
                for (int i = 0; i < idList.size(); i++) {
                    if (idList.get(i).channelId.equalsIgnoreCase(ownerId)) {
                        ownerName = idList.get(i).channelName;
                        break;
                    }
                }
            }
        }
        AppConfig.setOwnerId(ownerId);
        AppConfig.setOwnerName(ownerName);
        loginInfo.commit();

        catalogId = loginInfo.getCatalogId();
        subscribeCode = loginInfo.getSubscribeCode();
        if (null != subscribeCode) {
            if (subscribeCode.equals(String.valueOf(1))) {
                subscribed = true;
            }
            else {
                subscribed = false;
            }
        }
        else {
            subscribed = false;
        }
        
        Intent intent = new Intent("AUTHENTICATE_SUCCESS_" + "listenlistencpxy");
        String userIdTemp = loginInfo.getUserId();
        if (userIdTemp != null) {
            if (!userIdTemp.equals(this.userId)) {
                intent.putExtra("isChangeUser", true);
            }
            this.userId = userIdTemp;
            AppConfig.setUserId(this.userId);
            AppState.userId = this.userId;
        }
        
        context.sendBroadcast(intent);
        AppConfig.setBookShelfReady(false);
        AppConfig.setLoggingIn(false);
        AppConfig.commit();      
    }

    /**
     * Renames the file named from imageUrl with a .jpg extension to LoginPage.png in the image
     * directory; does nothing if that file is absent.
     */
    final void renameLoginImage() {
        File file = new File(DeviceUtil.getImageDir() + FileUtils.getFileName(imageUrl, ".jpg"));
        if (file.exists()) {
            file.renameTo(new File(DeviceUtil.getImageDir() + "LoginPage.png"));
        }
    }
    
    public String getEncodedMsisdn() {
        return encodedMsisdn;
    }    

    /**
     * Encrypts rawStr, or rawMsisdn when null, with the 16-byte MD5 digest of the device id joined
     * to the device secret; any failure is printed and null returned. getLoginType clears the
     * secret for guest logins, which changes the key.
     */
    public String encryptWithDeviceKey(String rawStr) {
        if (rawStr == null) {
            rawStr = rawMsisdn;
        }
        String result = null;
        String deviceStr = ErrorMessages.getDeviceId() + ErrorMessages.getDeviceSecret();
        byte[] m;
        try {
            m = MessageDigest.getInstance("MD5").digest(deviceStr.getBytes());
            result = CryptoUtil.encrypt(rawStr, m);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void setLoginType(int loginType) {
        Logger.info("kelan", "setLoginType:" + loginType);
    	this.loginType = loginType;
    }
    
    /**
     * msisdn is URL-encoded only when non-empty, leaving encodedMsisdn unchanged otherwise; the
     * second value is stored as given and later signed by getSignedToken.
     */
    public void setCredentials(String msisdn, String mMsisdnMD5) {
        if (msisdn != null && !"".equals(msisdn)) {
            try {
                encodedMsisdn = URLEncoder.encode(msisdn, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        rawMsisdn = mMsisdnMD5;
    }
    
    /**
     * Sends an authenticate without token fields. A handler replaces uiHandler and, during an auto
     * login, marks that auto reply for dropping. Off a WAP connection it also sends a login SMS
     * when no phone number is stored or the SIM changed, and sets retryPending so a failure
     * retries through loginWithSavedToken.
     */
    public void loginByNetwork(boolean isIncludeResponse, Handler handler) {
    	loginType = LOGIN_TYPE_NETWORK;
        cancelRequested = false;
        if (handler != null) {
        	uiHandler = handler;
        	if (mIsAutoLoggingIn) { // cancel auto login, then do this manual login
        		cancelRequested = true;
        	}
        }
        refreshUserId();
        String clientHash = new String(ClientHashProvider.getInstance(context).getHash());
        
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", clientHash);
        bundle.putBoolean("cataloglist", true);
        bundle.putBoolean("systembookmark", true);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", isIncludeResponse);
        bundle.putString("homeChannelID", "48");
        
        authenticatePresenter.sendRequest(bundle);
        
        if (NetStateManager.getProxyType() != NetworkType.MOBILE_WAP) {
	        if (PhoneStateManager.getStoredPhoneNumber().equals("") || PhoneStateManager.getInstance(context).isSimChanged()) {
	            tokenManager.sendLoginSms();
	        }
	        retryPending = true;
        }
    }

    /**
     * Returns whether a login was started; its result reaches the handler later. For SMS and
     * network types, operator types other than 2 and 3 use token login on mobile-net or Wi-Fi and
     * network login on WAP; types 2 and 3 show the charge dialog when no number is stored or the
     * SIM changed, else token login. Inner calls get a null handler so the uiHandler set here
     * stays.
     */
    public boolean autoLogin(Context context, boolean isIncludeResponse, Handler handler) {
        boolean startLogin = true;
        if (mIsAutoLoggingIn) {
            if (handler != null) {
                handler.sendEmptyMessage(AUTO_LOGIN_ERROR);
            }
            mIsAutoLoggingIn = false;
            startLogin = false;
        }
        else {
            uiHandler = handler == null ? null : handler;
            mIsAutoLoggingIn = true;
            Logger.debug(LOG_TAG, "LoginModel is executing autoLogin, mIsAutoLoggingIn = true");
            // Shadows the field; reading it through getLoginType may pick a method.
            int loginType = getLoginType();
            int opType = PhoneStateManager.getOperatorType(this.context);
            NetworkType networkType = NetStateManager.getProxyType();
            
            switch (loginType) {
                case LOGIN_TYPE_NETWORK:
                case LOGIN_TYPE_SMS:
                   if (opType != 2 &&
                       opType != 3) {
                       if (networkType == NetworkType.MOBILE_NET || networkType == NetworkType.WIFI) {
                           loginWithSavedToken(context, isIncludeResponse, null);
                       }
                       else if (networkType == NetworkType.MOBILE_WAP) {
                           loginByNetwork(isIncludeResponse, null);
                       }
                       break;
                   }
                   
                   if (PhoneStateManager.getStoredPhoneNumber().equals("") || PhoneStateManager.getInstance(this.context).isSimChanged()) {
                       showSmsChargeDialog(context, isIncludeResponse, null);
                   }
                   else {
                       loginWithSavedToken(context, isIncludeResponse, null);
                   }
                   break;
                case LOGIN_TYPE_USER_PASSWORD:
                    reauthWithPassword(context, isIncludeResponse, null);
                    break;
                case LOGIN_TYPE_GUEST:
                    loginAsGuest(isIncludeResponse, null);
                    break;
                // LOGIN_TYPE_NO_LOGIN lands here: the flag is cleared and false returned.
                default:
                    mIsAutoLoggingIn = false;
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(AUTO_LOGIN_ERROR);
                        Logger.debug(LOG_TAG,"send message to ui");
                    }
                    return false;
            }
        }
        return startLogin;
    }
    
    public String getUserName() {
        return rawMsisdn;
    }
    
    /**
     * An operator type 1 phone on mobile-net without a pending retry uses network login. Otherwise
     * the SMS path clears retryPending, arms smsChargePending, and authenticates directly when a
     * number is stored and the SIM is unchanged, else forces a token fetch that authenticates once
     * it succeeds.
     */
    public void loginWithSavedToken(Context context, boolean isIncludeResponse, Handler handler) {

      if(PhoneStateManager.getOperatorType(this.context) == 1
      		&& !retryPending
      		&& NetworkType.MOBILE_NET == NetStateManager.getProxyType())
      {
      	loginByNetwork(isIncludeResponse, handler);
      }
      else
      {  
    	retryPending = false;
      	loginType = LOGIN_TYPE_SMS;
      	includeResponse = isIncludeResponse;
      	if (handler != null) {
      		uiHandler = handler;
      		if (mIsAutoLoggingIn) { // cancel auto login, then do this manual login
      			cancelRequested = true;
      		}
      	}	

      	smsChargePending = true;
      	if (!PhoneStateManager.getStoredPhoneNumber().equals("") && !PhoneStateManager.getInstance(this.context).isSimChanged()) {
      		sendAuthenticateRequest();
      		Logger.info(LOG_TAG,"already have token and sms direct connect===");
      	}
      	else {
      		requestToken(8,true);
      	} 
      }
    }
    
    /**
     * Guest login sends only the client hash and catalog options, with no token, password or
     * header.
     */
    public void loginAsGuest(boolean isIncludeResponse, Handler handler) {
        if (handler != null) {
            uiHandler = handler;
            if (mIsAutoLoggingIn) { // cancel auto login, then do this manual login
                cancelRequested = true;
            }
        }
        loginType = LOGIN_TYPE_GUEST;
        cancelRequested = false;
        userId = "00001"; //对于仅携带客户端唯一标示和设备唯一标示登录的情况，userid默认要求为00001，没有用户id等其他内容

        String clientHash = new String(ClientHashProvider.getInstance(context).getHash());
       
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", clientHash);
        bundle.putBoolean("cataloglist", true);
        bundle.putBoolean("systembookmark", true);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", isIncludeResponse);
        bundle.putString("homeChannelID", "48");
        
        authenticatePresenter.sendRequest(bundle);
    }

    public String getCatalogId() {
        return catalogId;
    }
    
    
    /**
     * Sends the saved password signed with the device key, plus the URL-encoded user name in a
     * header map under "hesders"; encodedMsisdn must already be set by prepareMsisdn or
     * setCredentials, or that header value is null.
     */
    public void reauthWithPassword(Context context, boolean isIncludeResponse, Handler handler) {
        if (handler != null) {
            uiHandler = handler;
            if (mIsAutoLoggingIn) { // cancel auto login, then do this manual login
                cancelRequested = true;
            }
        }
        loginType = LOGIN_TYPE_USER_PASSWORD;
        cancelRequested = false;
        refreshUserId();
        
        String clientHash = new String(ClientHashProvider.getInstance(this.context).getHash());
        String signedToken = getSignedToken();
        
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", clientHash);
        bundle.putBoolean("cataloglist", true);
        bundle.putBoolean("systembookmark", true);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", isIncludeResponse);
        bundle.putString("password", signedToken);
        bundle.putString("homeChannelID", "48");
        Map<String, String> map = new HashMap<String, String>();
        map.put("x-obletec-msisdn", encodedMsisdn);
        bundle.putSerializable("hesders", (Serializable)map);

        authenticatePresenter.sendRequest(bundle);
        Logger.debug("m","showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD password sent");
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
    
    /**
     * Reverts to the snapshot taken when the last accepted authenticate reply arrived, including
     * the last successful login type.
     */
    public void restoreAuthState() {
    	authenticated = savedAuthenticated;
        AppConfig.setLoggingIn(savedLoginFlag);
        loginType = lastLoginType;
    }
    
    /**
     * True only after a success with a non-guest method; a successful guest session still returns
     * false.
     */
    public boolean isLoggedIn() {
        return authenticated && lastLoginType != LoginModel.LOGIN_TYPE_GUEST
                && lastLoginType != LoginModel.LOGIN_TYPE_NO_LOGIN;
    }
    
    public String getUserId() {
    	return userId;
    }
    
    /**
     * Cancel the login process
     */
    public void cancelAuthenticate() 
    {
    	// The next authenticate reply is dropped, unless a new login request resets the flag
    	// first.
    	cancelRequested = true;
        Logger.debug(LOG_TAG,"cancelAuthenticate()");
    }
    
    /**
     * Signs rawMsisdn, the saved password or the second value given to setCredentials.
     */
    public String getSignedToken() {
        return encryptWithDeviceKey(null);
    }
    /**
     * Get current login type, determining it first when it is not known yet.
     */
    public int getLoginType() {
    	// Values <= 0 trigger determination; without a connection that yields -1 again, so the
    	// next call retries.
    	if (loginType <= 0) {
    		loginType = determineLoginType();
    	}
    	// Each guest result clears the device secret used by encryptWithDeviceKey.
    	if (loginType == LoginModel.LOGIN_TYPE_GUEST) {
    	    ErrorMessages.setDeviceSecret("");
    	}
    	Logger.info(LOG_TAG,"getLoginType:" + loginType);
        return loginType;
    }
    
    /**
     * Request user info
     */
    public void requestUserInfo() {
        // should not request user info when login as guest
        if (loginType != LOGIN_TYPE_GUEST) {
            // Same user-name header as reauthWithPassword; the reply goes to mainHandler.
            Bundle bundle = new Bundle();
            Map<String, String> map = new HashMap<String, String>();
            map.put("x-obletec-msisdn", encodedMsisdn);
            bundle.putSerializable("hesders", (Serializable)map);
            UserInfoPresenter presenter = new UserInfoPresenter(context, mainHandler);
            presenter.sendRequest(bundle);
        }
    }
    
    /**
     * These getters need a successful authenticate with a body first, since loginInfo is null
     * until then.
     */
    public String getCustomerName() {
        return loginInfo.customerName;
    }
    
    public String getCustomerId() {
        return loginInfo.customerId;
    }

    /**
     * Sync user's shelf
     */
    public void syncLocalShelf() {
        // Guests and signed-out users get no shelf sync.
        if (this.isLoggedIn()) {
            BookShelfUpdater bookShelfUpdater = new BookShelfUpdater(context);
            bookShelfUpdater.startSync(1);
        }
    }
    
    public String getLoginTokenId(){
    	return loginInfo.tokenId;
    }
    
    public String getLoginDetail(){
    	return loginInfo.loginDetail;
    }
}
