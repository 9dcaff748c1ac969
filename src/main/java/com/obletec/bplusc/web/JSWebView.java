/*
 * A WebView subclass that acts as the app side of a page-to-app bridge: the base class hands each
 * page request to onCallBack as an action plus a map of string parameters. Each handler reads its
 * keys and, depending on them, starts an activity, shows a toast, dialog or popup, sends a
 * broadcast, or changes login or download state; most ignore the request when a required key is
 * null or empty. Outgoing URLs pass through the overridden loadUrl, which refreshes the tokenid
 * and cm query parameters and adds an extra request header unless the host is ExternalWebPage or
 * BSView. Nearly every path casts mContext to Activity, so the view must be built with an Activity
 * context. Static helpers manage the HTTP cache size and URL parameters and need no instance.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.NetworkType;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginManagement;
import com.obletec.bplusc.plugin.VideoPlugin;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.MnPaperRichReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.recentlyread.UnbindRequest;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.norsavio.client.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSWebView extends BPlusCWebView {
    private static final String TAG = "JSWebView";

    /**
     * Byte threshold for clearHTTPCache: 1024 * 1024 * 50 = 52,428,800 bytes, compared against the
     * summed size of every file under the cache directory.
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 50;

    public static final String START_SIMPLE_PAGE_TAG = "ftl_isTab=1";

    /**
     * Query marker that getTitleInUrl looks for; the title is the text after it up to the next '&'
     * or the end of the URL.
     */
    public static final String TITLE_TAG = "ftl_title=";

    // 登录方式
    private static final String LOGIN_TYPE_NAME = "ftl_loginType=";
    /**
     * Request codes passed to startActivityForResult by startContact: 1 when the platform is
     * exactly DONUT, 2 on every other version, so the host activity's onActivityResult can tell
     * which picker answered.
     */
    public static final int REQUEST_CODE_SDK_FOUR = 1;
    public static final int REQUEST_CODE_SDK_OTHER = 2;

    /**
     * Set to true only inside the interactive-login callback in authenticate, just before the
     * success URL is loaded; public so the host activity can read it.
     */
    public boolean mLoginB = false;
    /**
     * Set to true when authenticate falls back to automatic login; nothing in this class resets
     * it.
     */
    public boolean sessionOut = false;
    /**
     * Written on every authenticate call, either to successAction or to an empty string, so a URL
     * from an earlier request is not reused; read by the login callback and getSuccessUrl.
     */
    String mSuccessUrl;
    Context mContext;
    /**
     * Keeps the most recent popup from notifyPopup so dispatchTouchEvent can dismiss it on the
     * next touch.
     */
    private PopupWindow mPopupWindow;
    private DownloadDao mDownloadDao;
    private String mUpdateCount;

    /**
     * Header name and value that initData puts into mExtraHeaderMap; loadUrl sends them with each
     * page load when the SDK is above 8 and the host is neither ExternalWebPage nor BSView.
     */
    public static final String BCJS_PATH = "BCJS-Path";
    public static final String LISTEN_FILE = "com.norsavio.client.file";

    private boolean mUsingDefaultUA = false;
    /**
     * Raw map of extra HTTP headers handed to super.loadUrl(url, headers); its single entry is
     * added by initData.
     */
    private Map mExtraHeaderMap = new HashMap();
    public static boolean isRefresh = false;

    /**
     * Delegates to the two-argument constructor, which already calls initData; the second call
     * puts the same key and value again, so the map still holds one entry.
     */
    public JSWebView(Context context) {
        this(context, false);
        initData();
    }

    /**
     * mContext must be assigned before initView runs, because initView casts it to Activity to
     * choose the user agent. This is the only constructor that calls AppConfig.init.
     */
    public JSWebView(Context ctx, boolean usingDefaultUA) {
        super(ctx);
        mContext = ctx;
        mUsingDefaultUA = usingDefaultUA;
        AppConfig.init(mContext);
        mDownloadDao = new DownloadDao(mContext);
        initView();
        initData();
    }

    /**
     * Constructor used for layout inflation; here mUsingDefaultUA stays false and AppConfig.init
     * is not called, unlike the two-argument constructor.
     */
    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDownloadDao = new DownloadDao(mContext);
        initView();
        initData();
    }

    private void initData() {
        mExtraHeaderMap.put(BCJS_PATH, LISTEN_FILE);
    }

    /**
     * Static, so it can run without a view. It sums the cache directory with dirSize and purges
     * only at or above MAX_CACHE_SIZE: a 60 MB cache (62,914,560 bytes) passes the check and
     * deleteFile runs, while a 40 MB cache is left alone. A missing cache directory, or a path
     * that is not a directory, skips everything.
     */
    public static void clearHTTPCache() {
        final File cacheFileBaseDir = CacheManager.getCacheFileBaseDir();
        if (cacheFileBaseDir != null && cacheFileBaseDir.exists() && cacheFileBaseDir.isDirectory()) {
            if (Long.valueOf(dirSize(cacheFileBaseDir)) >= MAX_CACHE_SIZE) {
                Logger.d(TAG, "JSWebView.clearHTTPCache(), cache size > 50M, clearing...");
                // 只删除png,zip等数据文件。
                deleteFile(cacheFileBaseDir);
            }
        }
        return;
    }

    /**
     * Returns null when the URL is null or lacks ftl_title=. Example:
     * "page?ftl_title=My%20Book&id=3" gives the substring "My%20Book", which decodes to "My Book";
     * with no '&' after the marker, the rest of the URL is taken. URLDecoder also turns '+' into a
     * space. UTF-8 is a charset every Java platform must support, so the catch block does not
     * change the result in practice.
     */
    public static String getTitleInUrl(String url) {
        String title = null;
        if (url != null) {
            int titleStart = url.indexOf(TITLE_TAG);
            if (titleStart != -1) {
                int titleEnd = url.indexOf("&", titleStart);
                if (titleEnd != -1) {
                    title = url.substring(titleStart + TITLE_TAG.length(), titleEnd);
                } else {
                    title = url.substring(titleStart + TITLE_TAG.length());
                }
                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return title;
    }

    /**
     * Clears all cookies preserved by the WebView session.
     */
    public void clearCookies(Context context) {
        // The context argument is not read; removeAllCookie clears the process-wide CookieManager,
        // so the cookies of every WebView in the app are removed, not only this one's.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 删除文件夹中所有.zip,.png,.pdf等二进制数据文件
     */
    private static void deleteFile(File file) {
        // Recurses into subdirectories but never deletes a directory itself, so the tree structure
        // stays and only files go. A file is kept only when ErrorMessages.getFileExtension returns
        // exactly "CSS" or "JS"; the comparison is case-sensitive.
        File[] files = file.listFiles();
        for(File f : files) {
            if (f.isDirectory()) {
                deleteFile(f);
            } else {
                // 删除普通文件时，css、js 等字符型文件不删除
                String expandedName = ErrorMessages.getFileExtension(f.getPath());
                if ("CSS".equals(expandedName)
                    || "JS".equals(expandedName)) {
                    continue;
                } else {
                    f.delete();
                }
            }
        }
        return;
    }

    // 计算文件夹中所有文件的总大小
    private static long dirSize(File dir) {
        // Recursive sum of file lengths in bytes; a directory entry adds only the sizes of what it
        // contains. Example: a.png of 10 bytes plus a subfolder holding b.zip of 5 bytes gives 15.
        long size = 0L;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += dirSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    private void initView() {
        WebSettings settings = getSettings();
        // The app's own user agent from ErrorMessages is set only when the host activity is
        // neither ExternalWebPage nor BSView; those keep the WebView default. The cast requires
        // mContext to be an Activity.
        if(!(((Activity) mContext) instanceof ExternalWebPage) && !(((Activity) mContext) instanceof BSView)){
            settings.setUserAgentString(ErrorMessages.getUserAgent());
        }

        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Stops the WebView from offering to store passwords typed into page forms.
        settings.setSavePassword(false);

        requestFocus();

        setHorizontalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        // setOverScrollMode exists only from API level 9, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, never starts.
        this.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * The list is flat and alternates name and number. At each odd index i, elements i-1 and i
     * form one object: ["n1","p1","n2","p2"] gives
     * [{"name":"n1","phoneNumber":"p1"},{"name":"n2","phoneNumber":"p2"}]. A trailing unpaired
     * element is dropped (size 3 yields one object), an empty list yields "[]", and a
     * JSONException makes the method return "".
     */
    private String generateContact(ArrayList list) {
        String result = "";
        try {
            JSONArray array = new JSONArray();
            int i = 0;
            while (i < list.size()) {
                int j = i % 2;
                if (j != 0) {
                    JSONObject item = new JSONObject();
                    item.put("name", list.get(i - 1));
                    item.put("phoneNumber", list.get(i));
                    array.put(item);
                }
                i++;
            }
            Logger.d(TAG, "contact" + array.toString());
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCallBack(Actions action, HashMap param) {
        switch (action) {
        case authenticate:
            authenticate(param);
            break;
        case logout:
            startLoginPage();
            break;
        case notifyResultToast:
            notifyResultToast(param);
            break;
        case notifyPopup:
            notifyPopup(param);
            break;
        case notifyAlert:
            notifyAlert(param);
            break;
        case notifyConfirm:
            notifyConfirm(param);
            break;
        case notifyFromPage:
            notifyFromPage(param);
            break;
        case setToken:
            setToken(param);
            break;
        case goBack:
            goBack(param);
            break;
        case startSimplePage:
            startSimplePage(param);
            break;
        case startContact:
            startContact(param);
            break;
        case startNewsReader:
            startNewsReader(param);
            break;
        case startPaperCoverAndCatalogue:
            startPaperCoverAndCatalogue(param);
            break;
        case startVideoPlayer:
            startVideoPlayer(param);
            break;
        case startPic:
            startPic(param);
            break;
        case startMagazineReader:
            startMagazineReader(param);
            break;
        case startCommonReader:
            startCommonReader(param);
            break;
        case startPicReader:
            startPicReader(param);
            break;
        case startExPage:
            startExPage(param);
            break;
        case viewRefresh:
            refreshView();
            break;
        case cityRefresh:
            refresh();
            break;
        case setPaperUpdateCount:
            setPaperUpdateCount(param);
            break;
        case download:
            startDownloadContent(param, 1);
            break;
        case batchDownloadFascicle:
            startDownloadContent(param, 2);
            break;
        case jumpCatalog:
            jumpCatalog(param);
            break;
        case startChapterList:
            startChapterList(param);
            break;
        case startSetSecurityQuestion:
            startSetSecurity();
            break;
        case startChangePassword:
            startChangePassword();
            break;
        case startBindPaymentNumber:
            startBindPaymentNumber();
            break;
        case startUnbindPaymentNumber:
            sendUnBindPayRequest();
            break;
        case closePage:
            closePage();
            break;
        case setMemberOnlyCover:
            setMemberOnlyCover(param);
            break;
        default:
            break;
        }
    }

    /**
     * 关闭页面
     */
    private void closePage() {
        // 在主页面中不能关闭页面
        if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
            ((Activity) mContext).finish();
        }
    }

    private void jumpCatalog(HashMap param) {

    }

    /**
     * Delay in milliseconds between asking the page to handle back through c2b_pressGoBack.js and
     * falling back to native back navigation.
     */
    public static final int GO_BACK_TIMEOUT = 3000; // ms

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view. The
     * delayed message 0 is queued by loadUrl; if goBack does not remove it within GO_BACK_TIMEOUT,
     * this performs native back navigation.
     */
    private Handler mGoBackTimeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // go back timed out
            goBackHistory();
        }
    };

    /**
     * Runs goBackHistory as a later message on the constructing thread's looper instead of inside
     * the bridge callback; it reacts only to messages whose what equals Actions.goBack.ordinal().
     */
    Handler mWebOperationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Actions.goBack.ordinal()) {
                goBackHistory();
            }
        }
    };

    /**
     * 返回上一个页面
     * @param param
     */
    private void goBack(HashMap param) {
        // The page answered, so the pending timeout is cancelled first; otherwise native back
        // would also fire after 3000 ms. Only the exact string "true" for close leads to back
        // navigation. Any other value means the page handled back itself, and nothing more
        // happens.
        mGoBackTimeoutHandler.removeMessages(0);
        if ("true".equals(param.get("close"))) {
            mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
        }
    }

    /**
     * Paper reader activities finish at once instead of walking web history. Elsewhere web history
     * is popped when possible; with no history, the activity finishes unless it is the main
     * screen.
     */
    final void goBackHistory() {
        // 如果是阅读器的，直接结束界面
        if (((Activity) mContext) instanceof MnPaperReader
            || ((Activity) mContext) instanceof MnPaperRichReader) {
            ((Activity) mContext).finish();
        } else {
            if (canGoBack()) {
                goBack();
            } else {
                // 在主页面中不能关闭页面
                if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     * Broadcasts the cover URL for other components to pick up; a missing or empty URL sends
     * nothing.
     */
    private void setMemberOnlyCover(HashMap param) {
        if (param.get("URL") != null && ((String) param.get("URL")).length() > 0) {
            Intent intent = new Intent(
                "action_memberZoneImage_update_listenlistencpxy");
            intent.putExtra("URL", (String) param.get("URL"));
            mContext.sendBroadcast(intent);
        }
    }

    //授权
    private void authenticate(HashMap param) {
        // Stored here so the interactive-login callback, which runs later, knows which page to
        // open on success.
        if (param.get("successAction") != null && ((String) param.get("successAction")).length() > 0) {
            mSuccessUrl = (String) param.get("successAction");
        } else {
            mSuccessUrl = "";
        }

        if (param.get("background") != null && ((String) param.get("background")).length() > 0
            && ((String) param.get("background")).equalsIgnoreCase("true")) {
            // background flag is not used
        }

        // The sign-in page (LoginHelper.getLoginUrl) sends the number and password typed there.
        if (param.get("msisdn") != null && param.get("password") != null) {
            // Credentials sent by the sign-in page are passed straight to LoginHelper.signIn, and
            // the method returns, skipping the login-type branch below.
            LoginHelper.signIn(mContext, (String) param.get("msisdn"), (String) param.get("password"));
            return;
        }

        // For any login type other than 4, automatic login runs and sessionOut is set. For type 4,
        // the login page opens with a callback that loads the stored success URL.
        if (LoginModel.getInstance().getLoginType() != 4) {
            sessionOut = true;
            LoginModel.getInstance().autoLogin(null,
                true, null);
        } else {
            LoginHelper.login(mContext, LoginHelper.getLoginUrl(),
                new LoginTask() {

                    @Override
                    public void execute() {
                        // An empty success URL means nothing loads after login. A non-empty one
                        // goes through this class's loadUrl, so the fresh token and cm are added
                        // to it.
                        if (mSuccessUrl != null && !mSuccessUrl.equalsIgnoreCase("")) {
                            mLoginB = true;
                            loadUrl(mSuccessUrl);
                        }
                    }
                });
        }
    }

    private void setToken(HashMap param) {
        // The stored token is what updateURLWithToken adds to later loads and what submitToServer
        // passes to the page. A missing or empty value leaves the previous token in place.
        if (param.get("token") != null && ((String) param.get("token")).length() > 0) {
            ErrorMessages.setToken((String) param.get("token"));
        }
    }

    /**
     * Opens SimpleWebPage only when URL is non-empty. isShare becomes true only for the exact
     * string "true"; a missing value gives false. Each optional extra is added only when its key
     * holds a non-empty string.
     */
    private void startSimplePage(HashMap param) {
        if (param.get("URL") != null && ((String) param.get("URL")).length() > 0) {
            String URL = (String) param.get("URL");
            String isshare = (String) param.get("isShare");
            Intent intent = new Intent(mContext, SimpleWebPage.class);

            intent.putExtra("URL", URL);
            intent.putExtra("isShare", "true".equals(isshare));

            if (param.get("shareUrl") != null
                && ((String) param.get("shareUrl")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_SHARE_URL",
                    (String) param.get("shareUrl"));
            }

            if (param.get("picUrl") != null
                && ((String) param.get("picUrl")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_PIC_URL",
                    (String) param.get("picUrl"));
            }

            if (param.get("sr") != null
                && ((String) param.get("sr")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_SR",
                    (String) param.get("sr"));
            }
            //评论id
            if (param.get("ids") != null && ((String) param.get("ids")).length() > 0) {
                intent.putExtra("SET_COMMENT_IDS", (String) param.get("ids"));
            }

            if (param.get("closeSelf") != null
                && ((String) param.get("closeSelf")).length() > 0) {
                intent.putExtra("SIMPLE_PAGE_CLOSE_TAG",
                    (String) param.get("closeSelf"));
            }

            mContext.startActivity(intent);
        }
    }

    private void startContact(HashMap param) {
        // The param map is not read. The platform check compares for equality, so only API level 4
        // gets PickContactsNew; every later level gets PickContactsNew20. The result comes back to
        // the host activity's onActivityResult under the matching request code.
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.DONUT) {
            Intent intentPickContact = new Intent(mContext, PickContactsNew.class);
            ((Activity) mContext).startActivityForResult(intentPickContact, REQUEST_CODE_SDK_FOUR);
        } else {
            Intent intentPickContact = new Intent(mContext, PickContactsNew20.class);
            ((Activity) mContext).startActivityForResult(intentPickContact, REQUEST_CODE_SDK_OTHER);
        }
    }

    /**
     * Same URL and share extras as startSimplePage, but without isShare or closeSelf.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MnPaperReader in the task to the front
     * instead of stacking a new one.
     */
    private void startNewsReader(HashMap param) {
        if (param.get("URL") != null && ((String) param.get("URL")).length() > 0) {
            String URL = (String) param.get("URL");

            Intent intent = new Intent(mContext, MnPaperReader.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("URL", URL);

            if (param.get("shareUrl") != null && ((String) param.get("shareUrl")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_SHARE_URL",
                    (String) param.get("shareUrl"));
            }

            if (param.get("picUrl") != null && ((String) param.get("picUrl")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_PIC_URL",
                    (String) param.get("picUrl"));
            }

            if (param.get("sr") != null && ((String) param.get("sr")).length() > 0) {
                intent.putExtra("SHARE_CONTENT_SR",
                    (String) param.get("sr"));
            }

            if (param.get("ids") != null && ((String) param.get("ids")).length() > 0) {
                intent.putExtra("SET_COMMENT_IDS", (String) param.get("ids"));
            }

            mContext.startActivity(intent);
        }
    }

    /**
     * The URL travels under LOADING_URL_TAG. Because the target is ExternalWebPage, its JSWebView
     * skips the token, cm and extra-header handling in loadUrl.
     */
    private void startExPage(HashMap param) {
        if (param.get("URL") != null
            && ((String) param.get("URL")).length() > 0) {
            String URL = (String) param.get("URL");

            Intent intent = new Intent(mContext, ExternalWebPage.class);

            intent.putExtra("LOADING_URL_TAG", URL);

            mContext.startActivity(intent);
        }
    }

    /**
     * Nothing happens unless both contentID and contentType are non-empty. contentType is parsed
     * as an integer, so a non-numeric value throws NumberFormatException. Only 5 opens
     * ListeningBookActivity; 2, 3 and every other value show the same toast and return before any
     * extras are set.
     */
    private void startCommonReader(HashMap param) {
        if ((String) param.get("contentID") != null
            && ((String) param.get("contentID")).length() > 0) {
            String contentID = (String) param.get("contentID");
            Intent intent = null;

            if (param.get("contentType") != null
                && ((String) param.get("contentType")).length() > 0) {
                int contentType = Integer.parseInt((String) param.get("contentType"));

                switch (contentType) {
                case 5:
                    intent = new Intent(mContext, ListeningBookActivity.class);
                    break;
                case 2:
                    Toast.makeText(mContext, R.string.no_userforother, Toast.LENGTH_LONG).show();
                    return;
                case 3:
                    Toast.makeText(mContext, R.string.no_userforother, Toast.LENGTH_LONG).show();
                    return;
                default:
                    Toast.makeText(mContext, R.string.no_userforother, Toast.LENGTH_LONG).show();
                    return;
                }

                intent.putExtra("CONTENT_ID_TAG", contentID);

                if (param.get("chapterID") != null
                    && ((String) param.get("chapterID")).length() > 0) {
                    intent.putExtra("CHAPTER_ID_TAG", (String) param.get("chapterID"));
                }

                if (param.get("offset") != null
                    && ((String) param.get("offset")).length() > 0) {
                    // offset is sent as an int extra, so "12" becomes 12; non-numeric text throws
                    // NumberFormatException.
                    intent.putExtra("CHAPTER_NUM_TAG",
                        Integer.parseInt((String) param.get("offset")));
                }

                if (param.get("contentName") != null
                    && ((String) param.get("contentName")).length() > 0) {
                    intent.putExtra("BOOKNAME_TAG", (String) param.get("contentName"));
                }

                if (param.get("bigLogo") != null
                    && ((String) param.get("bigLogo")).length() > 0) {
                    intent.putExtra("BIG_LOGO_TAG", (String) param.get("bigLogo"));
                }

                mContext.startActivity(intent);
            }
        }
    }

    /**
     * contentType must be exactly "5"; a missing value also gets the toast. With "5" but no
     * contentID, nothing happens. Each detail present in the map is copied to BookChapterList
     * under its own extra key.
     */
    private void startChapterList(HashMap param) {
        String contentType = (String) param.get("contentType");

        if (!"5".equals(contentType)) {
            Toast.makeText(mContext, R.string.no_userforother, Toast.LENGTH_LONG).show();
        } else if ((String) param.get("contentID") != null && ((String) param.get("contentID")).length() > 0) {
            Intent intent = new Intent(mContext, BookChapterList.class);

            if (param.get("contentID") != null && ((String) param.get("contentID")).length() > 0) {
                intent.putExtra("CONTENT_ID_TAG", (String) param.get("contentID"));
            }

            if (param.get("contentType") != null && ((String) param.get("contentType")).length() > 0) {
                intent.putExtra("CONTENT_TYPE_TAG", (String) param.get("contentType"));
            }

            if (param.get("contentName") != null && ((String) param.get("contentName")).length() > 0) {
                intent.putExtra("BOOK_NAME_TAG", (String) param.get("contentName"));
            }

            if (param.get("chargeMode") != null && ((String) param.get("chargeMode")).length() > 0) {
                intent.putExtra("CHARGE_MODE_TAG", (String) param.get("chargeMode"));
            }

            if (param.get("bigLogo") != null && ((String) param.get("bigLogo")).length() > 0) {
                intent.putExtra("BIG_LOGO_TAG", (String) param.get("bigLogo"));
            }

            if (param.get("authorName") != null && ((String) param.get("authorName")).length() > 0) {
                intent.putExtra("authorName", (String) param.get("authorName"));
            }

            if (param.get("speakerName") != null && ((String) param.get("speakerName")).length() > 0) {
                intent.putExtra("speakerName", (String) param.get("speakerName"));
            }

            if (param.get("description") != null && ((String) param.get("description")).length() > 0) {
                intent.putExtra("description", (String) param.get("description"));
            }

            mContext.startActivity(intent);
        }
    }

    /**
     * Accepts only contentType "5" or "7"; others get a toast. The whole param map, which is a
     * Serializable HashMap, goes into the bundle with the type (1 single, 2 batch). Type "7"
     * passes through the newspaper checks first, while "5" starts the download at once.
     */
    private void startDownloadContent(HashMap param, int type) {
        String contentType = (String) param.get("contentType");

        if (!"5".equals(contentType) && !"7".equals(contentType)) {
            Toast.makeText(mContext, R.string.no_userforother, Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DownloadParams", param);
            bundle.putInt("DownloadType", type);

            if (String.valueOf(7).equals(
                param.get("contentType"))) {
                downloadNewspaper(param, bundle );
            } else {
                DownloadContentController.getInstance(mContext).startDownload(bundle);
            }
        }
    }

    /**
     * 查询下载列表中是否存在期刊
     */
    private DownloadData getDownloadDataFromDB(String contentId) {
        // Loads every stored download with content type 7 and returns the first whose contentId
        // equals the argument. It returns null for no rows, for no match, or when contentId is
        // null, since equals(null) is false.
        List<DownloadData> list = mDownloadDao.query("download.content_type = ?",
            new String[]{"7"}, null, false);

        if (list == null || list.size() == 0) {
            return null;
        } else {
            for (int i = 0; i < list.size(); i++) {
                DownloadData data = list.get(i);
                if (data.contentId.equals(contentId)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Decision order: a finished download already in the database offers to read the local copy;
     * an unfinished one opens the download manager rather than queuing a duplicate. A new item
     * starts at once on Wi-Fi or with no connection; on other networks it asks first only if
     * AppConfig.shouldPromptNetwork is true.
     */
    private void downloadNewspaper(HashMap param, Bundle bundle) {
        String id = (String) param.get("contentID");
        DownloadData downloadData = getDownloadDataFromDB(id);
        if (downloadData != null) {
            if (downloadData.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                repeatNotice(downloadData);
            } else {
                Intent intent = new Intent(mContext, DMActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            if (NetStateManager.getProxyType() == NetworkType.WIFI
                || !NetStateManager.isNetWorkConnected()) {
                DownloadContentController.getInstance(mContext).startDownload(bundle);
            } else {
                // 用户有设置下次不再提醒的设置或者网络为WIFI，直接下载
                if (AppConfig.shouldPromptNetwork()) {
                    networkNotice(bundle);
                } else {
                    DownloadContentController.getInstance(mContext).startDownload(bundle);
                }
            }
        }
    }

    /**
     * 重复下载提示对话框
     * @param downloadData
     */
    private void repeatNotice(final DownloadData downloadData) {
        // The Read now button opens MnPaperReader in local mode with the stored content id, file
        // path and name; either button closes the dialog.
        final DialogBuilder dialog = new DialogBuilder(mContext, 0,
            2);
        dialog.setTitle(mContext.getResources().getString(R.string.download_repeat));
        dialog.setPositiveButton(mContext.getResources().getString(
            R.string.button_read_now), new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MnPaperReader.class);
                    intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
                    intent.putExtra("MN_PAPER_MEB_CONTENT_ID", downloadData.contentId);
                    intent.putExtra("MN_PAPER_MEB_PATH", downloadData.filePath);
                    intent.putExtra("MN_PAPER_MEB_PAPER_NAME", downloadData.name);
                    mContext.startActivity(intent);

                    dialog.dismiss();
                }
            });
        dialog.setNegativeButton(mContext.getResources().getString(
            R.string.button_no_thanks), new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }


    /**
     * 网络连接提示对话框
     * @param bundle
     */
    private void networkNotice(final Bundle bundle) {
        // Asks before downloading on a non-Wi-Fi connection. The custom layout carries a
        // do-not-prompt checkbox. Only the continue button starts the download; the later button
        // just closes the dialog and drops this request.
        final DialogBuilder dialog = new DialogBuilder(mContext, 0,
            2);
        dialog.setTitle(mContext.getResources().getString(R.string.download_network_notice));
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
            R.layout.newspaper_download_network_not_prompt, null);
        final CheckBox box = (CheckBox) linearLayout.findViewById(R.id.newspaper_download_not_prompt);
        LinearLayout linear = (LinearLayout) linearLayout
            .findViewById(R.id.newspaper_download_not_prompt_layout);

        // Tapping anywhere on the row toggles the checkbox, so the whole row acts as the hit
        // target.
        linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (box.isChecked()) {
                    box.setChecked(false);
                } else {
                    box.setChecked(true);
                }
            }
        });
        dialog.setCustomView(linearLayout);

        dialog.setPositiveButton(mContext.getResources().getString(R.string.button_download_continue),
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadContentController.getInstance(mContext).startDownload(bundle);

                    if (box.isChecked()) {
                        // Only a checked box is saved. An unchecked box never writes false, so an
                        // earlier choice stays in effect.
                        saveNotPrompt(true);
                    }
                    dialog.dismiss();
                }
            });
        dialog.setNegativeButton(mContext.getResources().getString(R.string.button_download_later),
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (box.isChecked()) {
                        saveNotPrompt(true);
                    }
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * setNotPrompt changes the in-memory setting; save() follows so the choice persists.
     */
    final void saveNotPrompt(boolean isNotPrompt) {
        AppConfig.setNotPrompt(isNotPrompt);
        AppConfig.save();
    }

    /**
     * 设置更新数目
     */
    private void setPaperUpdateCount(HashMap param) {
        // Stores the count only when it is non-empty; the value is kept as text and read back
        // through getmUpdateCount.
        if (param.get("updateCount") != null
            && ((String) param.get("updateCount")).length() > 0) {
            setmUpdateCount((String) param.get("updateCount"));
        }
    }

    /**
     * isLocal counts only when Boolean.parseBoolean gives true, which needs "true" in any case;
     * the literal text "null" is also ignored. Local mode passes source as IMAGE_GROUP and no URL.
     * Otherwise a non-empty URL is passed. The activity starts even when neither branch adds an
     * extra.
     */
    private void startPicReader(HashMap param) {
        String url = (String) param.get("URL");
        String isLocal = (String) param.get("isLocal");
        String imageGroup = (String) param.get("source");

        Intent intent = new Intent(mContext, MnPaperPicture.class);

        if (isLocal != null && !"null".equals(isLocal) && Boolean.parseBoolean(isLocal)) {
            intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", Boolean.parseBoolean(isLocal));
            intent.putExtra("IMAGE_GROUP", imageGroup);

        } else if (param.get("URL") != null && ((String) param.get("URL")).length() > 0) {
            intent.putExtra("URL", url);
        }
        mContext.startActivity(intent);
    }

    /**
     * Requires a non-empty contentID. offset is parsed to an int, so non-numeric text throws
     * NumberFormatException. Name and logo are added only when present.
     */
    private void startMagazineReader(HashMap param) {
        if ((String) param.get("contentID") != null
            && ((String) param.get("contentID")).length() > 0) {
            String contentID = (String) param.get("contentID");

            Intent intent = new Intent(mContext, MagazineReader.class);

            intent.putExtra("CONTENT_ID_TAG", contentID);

            if (param.get("offset") != null
                && ((String) param.get("offset")).length() > 0) {
                intent.putExtra("CHAPTER_NUM_TAG",
                    Integer.parseInt((String) param.get("offset")));
            }

            if (param.get("contentName") != null
                && ((String) param.get("contentName")).length() > 0) {
                intent.putExtra("BOOKNAME_TAG", (String) param.get("contentName"));
            }

            if (param.get("bigLogo") != null
                && ((String) param.get("bigLogo")).length() > 0) {
                intent.putExtra("BIG_LOGO_TAG", (String) param.get("bigLogo"));
            }

            mContext.startActivity(intent);
        }
    }

    private void startPic(HashMap param) {

    }

    /**
     * Like startNewsReader, FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing MnPaperRichReader in
     * the task; only the URL is passed.
     */
    private void startPaperCoverAndCatalogue(HashMap param) {
        if (param.get("URL") != null && ((String) param.get("URL")).length() > 0) {
            String URL = (String) param.get("URL");
            Intent intent = new Intent(mContext, MnPaperRichReader.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("URL", URL);

            mContext.startActivity(intent);
        }
    }

    private void startVideoPlayer(HashMap param) {
        // When the video plugin reports itself unavailable, the plugin management screen opens
        // instead and the param map is not used.
        VideoPlugin videoPlugin = new VideoPlugin(mContext);
        if (videoPlugin.isAvailable()) {
            ErrorMessages.playVideo(mContext, param);
        } else {
            Intent intent = new Intent(mContext, PluginManagement.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void loadUrl(String url) {
        if(!(((Activity) mContext) instanceof ExternalWebPage) && !(((Activity) mContext) instanceof BSView)){
            // 如果URL后面没有tokenid参数，把tokenid加在后面
            if(url != null && !"".equals(url) && !url.startsWith("javascript:")){
                url = updateURLWithToken(url);
            }
            // 如果URL后面有cm参数，就进行相应的处理（替换cm参数或把cm参数加在后面）
            if(url != null && !"".equalsIgnoreCase(url) && !url.startsWith("javascript:")){
                url = updateURLWithCm(url);
            }
        }
        // The script text is read from assets on every call. A load carrying the go-back script
        // starts the GO_BACK_TIMEOUT countdown that goBack cancels when the page answers.
        if (url.contains("javascript:" + getJavaScript("c2b_pressGoBack.js")))
            mGoBackTimeoutHandler.sendEmptyMessageDelayed(0, GO_BACK_TIMEOUT);
        // The extra header travels only when the SDK is above 8 and the host is neither
        // ExternalWebPage nor BSView; every other case uses the plain single-argument load.
        if (Build.VERSION.SDK_INT > 8
            && !(((Activity) mContext) instanceof ExternalWebPage) && !(((Activity) mContext) instanceof BSView)) {
            super.loadUrl(url, mExtraHeaderMap);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Only addContact is handled; other actions leave jscontent null and load nothing. The script
     * passes the current token and the contact JSON as two single-quoted JavaScript strings.
     */
    public void submitToServer(Actions action, ArrayList postlist) {
        String jscontent = null;

        switch (action) {
        case addContact:
            String contact = generateContact(postlist);
            // 转义反斜杠和单引号，避免联系人名称破坏脚本字符串
            contact = contact.replace("\\", "\\\\").replace("'", "\\'");
            jscontent = "javascript:addContact('" + ErrorMessages.getToken() + "','" + contact + "')";
            loadUrl(jscontent);
            break;
        }
    }

    //处理刷新
    protected void refreshView() {
        // viewRefresh does nothing here; a subclass can override this protected method to react to
        // it.
        return;
    }

    private void refresh(){
        // cityRefresh is forwarded as a broadcast, so this view itself does not reload.
        Intent intent = new Intent("CHANGE_CITY_REFRESH_ACTION_listenlistencpxy");
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the last successAction stored by authenticate; an empty string when that call had
     * none, and null before any call.
     */
    public String getSuccessUrl() {
        return mSuccessUrl;
    }

    private void startLoginPage() {
        // Passes null as the completion task, so nothing loads here after the user signs in.
        LoginHelper.login(mContext, LoginHelper.getLoginUrl(), null);
    }

    /**
     * Puts the current login type into the URL. "p?ftl_loginType=1&a=2" with type 4 becomes
     * "p?ftl_loginType=4&a=2". Without the marker: "p" becomes "p?ftl_loginType=4", "p?a=1"
     * becomes "p?a=1&ftl_loginType=4", and "p?" becomes "p?ftl_loginType=4". String.replace
     * changes every occurrence of the old name=value text.
     */
    public static String updatePersonalPageUrl(String url) {
        int loginType = LoginModel.getInstance().getLoginType();
        if (url.contains(LOGIN_TYPE_NAME)) {
            int loginTypeStart = url.indexOf(LOGIN_TYPE_NAME);
            int loginTypeEnd = url.indexOf("&", loginTypeStart);
            String loginTypeLocal = null;
            if (loginTypeEnd == -1) {
                loginTypeLocal = url.substring(loginTypeStart);
            } else {
                loginTypeLocal = url.substring(loginTypeStart, loginTypeEnd);
            }
            if (!loginTypeLocal.equalsIgnoreCase(LOGIN_TYPE_NAME
                + loginType)) {
                // 如果与登录类型与当前不同，更新掉
                url = url.replace(loginTypeLocal, LOGIN_TYPE_NAME
                    + loginType);
            }
        } else {
            // 如果URL后面没有参数，把loginType加在后面
            if (!url.contains("?")) {
                url += "?";
            } else {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            }
            url = url + LOGIN_TYPE_NAME + loginType;
        }
        return url;
    }

    /**
     * A null or empty current token leaves the URL unchanged. An existing value is compared
     * ignoring case and replaced only when different: "p?tokenid=OLD&x=1" with token NEW becomes
     * "p?tokenid=NEW&x=1", keeping everything from the '&' on. Without the parameter, it is
     * appended after '?' or '&' as in updatePersonalPageUrl.
     */
    private String updateURLWithToken(String url) {

        if (ErrorMessages.getToken() != null && !ErrorMessages.getToken().equalsIgnoreCase("")) {
            if (url.contains("tokenid=")) {
                int tokenStart = url.indexOf("tokenid=");
                int tokenEnd = url.indexOf("&", tokenStart);
                String tokenLocal = null;
                if (tokenEnd == -1) {
                    tokenLocal = url.substring(tokenStart + "tokenid=".length());
                } else {
                    tokenLocal = url.substring(tokenStart + "tokenid=".length(), tokenEnd);
                }
                if (!tokenLocal.equalsIgnoreCase(ErrorMessages.getToken())) {
                    // 如果与当前token不同，更新掉
                    url = url.substring(0, tokenStart + "tokenid=".length()) + ErrorMessages.getToken()
                        + (tokenEnd == -1 ? "" : url.substring(tokenEnd));
                }
            } else {
                // 如果URL后面没有参数，把tokenid加在后面
                if (!url.contains("?")) {
                    url += "?";
                } else {
                    if (!url.endsWith("?")) {
                        url += "&";
                    }
                }
                url = url + "tokenid=" + ErrorMessages.getToken();
            }
        }
        return url;
    }

    private String updateURLWithCm(String url) {
        // Same procedure as updateURLWithToken, applied to cm= with the value from
        // FileUtils.getCm(): "p?cm=A" with cm B becomes "p?cm=B". A null or empty current value
        // leaves the URL unchanged.
        if (FileUtils.getCm() != null && !FileUtils.getCm().equalsIgnoreCase("")) {
            // 如果URL后面有cm参数，就进行相应的处理（替换cm参数或把cm参数加在后面）
            if (url.contains("cm=")) {
                int cmStart = url.indexOf("cm=");
                int cmEnd = url.indexOf("&", cmStart);
                String cmLocal = null;
                if (cmEnd == -1) {
                    cmLocal = url.substring(cmStart + "cm=".length());
                } else {
                    cmLocal = url.substring(cmStart + "cm=".length(), cmEnd);
                }
                if (!cmLocal.equalsIgnoreCase(FileUtils.getCm())) {
                    // 如果与当前cm不同，更新掉
                    url = url.substring(0, cmStart + "cm=".length()) + FileUtils.getCm()
                        + (cmEnd == -1 ? "" : url.substring(cmEnd));
                }
            } else {
                if (!url.contains("?")) {
                    url += "?";
                } else {
                    if (!url.endsWith("?")) {
                        url += "&";
                    }
                }
                url = url + "cm=" + FileUtils.getCm();
            }
        }
        return url;
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     *
     * @param param
     * "responseInfo": "xxx",
     * "closeSelf": "xxx"
     */
    private void notifyResultToast(HashMap param) {
        // The toast appears only for non-empty responseInfo. closeSelf equal to "true" in any case
        // then pops web history, or finishes the activity unless it is the main screen.
        if ((String) param.get("responseInfo") != null
            && ((String) param.get("responseInfo")).length() > 0) {
            String responseInfo = (String) param.get("responseInfo");
            Toast.makeText(mContext, responseInfo, Toast.LENGTH_SHORT).show();
        }
        if ((String) param.get("closeSelf") != null && ((String) param.get("closeSelf")).length() > 0
            && ((String) param.get("closeSelf")).equalsIgnoreCase("true")) {
            if (canGoBack()) {
                goBack();
            } else {
                // 在主页面中不能关闭页面
                if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     *
     * @param param
     * "responseInfo": "xxx",
     * "closeSelf": "xxx"
     */
    private void notifyPopup(HashMap param) {
        // The popup is 300 by 200 pixels and centered over this view's window. Passing false makes
        // it non-focusable; it is closed by dispatchTouchEvent on the next touch. With closeSelf
        // "true", back navigation runs right after the popup is shown.
        String responseInfo = "";
        if ((String) param.get("responseInfo") != null && ((String) param.get("responseInfo")).length() > 0) {
            responseInfo = (String) param.get("responseInfo");
        }
        LayoutInflater layninflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWineView = layninflater.inflate(R.layout.newspaper_popup_layout, null);
        ((TextView)popupWineView.findViewById(R.id.pop_content)).setText(responseInfo);
        mPopupWindow = new PopupWindow(popupWineView, 300, 200, false);
        mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        mPopupWindow.setOutsideTouchable(true);

        if ((String) param.get("closeSelf") != null && ((String) param.get("closeSelf")).length() > 0
            && ((String) param.get("closeSelf")).equalsIgnoreCase("true")) {
            if (canGoBack()) {
                goBack();
            } else {
                // 在主页面中不能关闭页面
                if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch that dismisses the popup is consumed and returns true, so it never reaches the
        // page.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     *
     * @param param
     * "responseInfo": "xxx",
     * "buttonText": "xxx",
     * "closeSelf": "xxx"
     */
    private void notifyAlert(HashMap param) {
        // show() is chained to setPositiveButton, so the dialog appears only when buttonText is
        // non-empty; the single button only closes it. closeSelf is handled independently of
        // whether the dialog appeared.
        final DialogBuilder builder = new DialogBuilder(mContext, 0, 1);
        if ((String) param.get("responseInfo") != null && ((String) param.get("responseInfo")).length() > 0) {
            String responseInfo = (String) param.get("responseInfo");
            builder.setMessage(responseInfo);
        }
        if ((String) param.get("buttonText") != null && ((String) param.get("buttonText")).length() > 0) {
            String buttonText = (String) param.get("buttonText");
            builder.setPositiveButton(buttonText, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            }).show();
        }

        if ((String) param.get("closeSelf") != null && ((String) param.get("closeSelf")).length() > 0
            && ((String) param.get("closeSelf")).equalsIgnoreCase("true")) {
            if (canGoBack()) {
                goBack();
            } else {
                // 在主页面中不能关闭页面
                if (!(((Activity) mContext) instanceof SuperAbstractActivity)) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     *
     * @param param
     *             "responseInfo": "xxx",
     *             "positiveText": "xxx",
     *             "nagativeText": "xxx"
     */
    private void notifyConfirm(final HashMap param) {
        // param is final so the button callback can read confirmAction later. The button texts
        // stay null when their keys are missing or empty, and the keys must be spelled exactly as
        // written here. Confirming closes the dialog and then loads confirmAction through this
        // class's loadUrl.
        final DialogBuilder builder = new DialogBuilder(mContext, 0, 2);
        if ((String) param.get("responseInfo") != null && ((String) param.get("responseInfo")).length() > 0) {
            String responseInfo = (String) param.get("responseInfo");
            builder.setTitle(responseInfo);
        }

        String positiveText = null;
        if ((String) param.get("positiveText") != null && ((String) param.get("positiveText")).length() > 0) {
            positiveText = (String) param.get("positiveText");
        }
        builder.setPositiveButton(positiveText, new OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if ((String) param.get("confirmAction") != null
                    && ((String) param.get("confirmAction")).length() > 0) {
                    String loadUrl = (String) param.get("confirmAction");
                    loadUrl(loadUrl);
                }
            }
        });

        String nagativeText = null;
        if ((String) param.get("nagativeText") != null && ((String) param.get("nagativeText")).length() > 0) {
            nagativeText = (String) param.get("nagativeText");
        }
        builder.setNegativeButton(nagativeText, new OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     *
     * @param param
     *             "gesture": "touchstart" / "touchend"
     */
    private void notifyFromPage(HashMap param) {
        // touchstart and touchend, matched ignoring case, each send their own broadcast to mark
        // the start and end of a page gesture; any other or missing value sends nothing.
        String gesture = (String) param.get("gesture");
        Intent tempIntent = null;

        if (gesture != null) {
            if (gesture.equalsIgnoreCase("touchstart")) {
                tempIntent = new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTION_listenlistencpxy");
                mContext.sendBroadcast(tempIntent);
            } else if (gesture.equalsIgnoreCase("touchend")) {
                tempIntent = new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTION_listenlistencpxy");
                mContext.sendBroadcast(tempIntent);
            }
        }
    }

    // 开始账户绑定
    private void startBindPaymentNumber() {
        Intent intent = new Intent(mContext, BindPaymentNumber.class);
        // The extra is a fixed marker string that tells BindPaymentNumber where the request came
        // from.
        intent.putExtra("CONTINUE_SHARE_TAG", "JSWebViewActivity");
        mContext.startActivity(intent);
    }

    private void startChangePassword() {
        Intent intent = new Intent(mContext, WlanModifyPassword.class);
        mContext.startActivity(intent);
    }

    private void startSetSecurity() {
        Intent intent = new Intent(mContext, MySpaceSetSecurityQuestionActivity.class);
        mContext.startActivity(intent);
    }

    public String getmUpdateCount() {
        return mUpdateCount;
    }

    public void setmUpdateCount(String mUpdateCount) {
        this.mUpdateCount = mUpdateCount;
    }

    /**
     * Reads an asset as one block: available() is taken as the full size and filled by a single
     * read, then decoded with the platform default charset. Any IOException, such as a missing
     * file, returns an empty string.
     */
    public String getJavaScript(String path) {
        Logger.d(TAG, "JSWebView.getJavaScript(), file: " + path);
        String result = "";
        try {
            InputStream in = mContext.getAssets().open(path);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = new String(buffer);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //账户解绑请求
    private void sendUnBindPayRequest(){
        // The loading-hint broadcast goes out before the unbind request is sent, so listeners can
        // show progress while the request runs.
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCAST_listenlistencpxy");
        intent.putExtra("showLoadingHint", true);
        mContext.sendBroadcast(intent);
        UnbindRequest unbindRequest = new UnbindRequest(mContext);
        unbindRequest.send();
    }
}
