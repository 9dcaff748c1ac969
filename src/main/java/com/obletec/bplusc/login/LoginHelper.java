package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.web.CommonWebPage;

/**
 * Runs a job that needs the user signed in, signing in through LoginModel first when needed, the
 * sign-in page, and the login/logout menu item.
 */
public class LoginHelper {

    public enum LoginOption {
        OPTION_LOGIN, OPTION_LOGOUT
    }

    /**
     * Login results, as LoginModel reports them; no login reports a cancel yet.
     */
    public static final int LOGIN_SUCCESS = LoginModel.AUTO_LOGIN_SUCCESS;
    public static final int LOGIN_CANCEL_LOGIN = 0;
    public static final int LOGIN_FAILED_UNKNOWN_ERROR = LoginModel.AUTO_LOGIN_ERROR;

    /**
     * A signed-in user gets resendRequest(true) at once. Otherwise LoginModel signs in and the
     * callback (may be null) gets true when the server accepted, false when not; the -2 of a
     * failed token is not an answer, as a guest login follows it.
     */
    public static void login(Context context, final LoginCallback callback) {
        LoginModel model = LoginModel.getInstance();
        if (model.isLoggedIn()) {
            if (callback != null) {
                callback.resendRequest(true);
            }
            return;
        }
        model.autoLogin(context, true, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null && msg.what != -2) {
                    callback.resendRequest(msg.what == LoginModel.AUTO_LOGIN_SUCCESS);
                }
            }
        });
    }

    /** The job that waits for the user to sign in on the sign-in page. */
    private static LoginTask pendingCallback;

    /**
     * The store's sign-in page, where the user signs in with number and password.
     */
    public static String getLoginUrl() {
        return AppConfig.getServerUrl() + "/login.html";
    }

    /**
     * Shows the sign-in page at url in the app's web page screen; a signed-in user is signed out
     * first. The callback (may be null) gets the page's result once the user signed in there.
     */
    public static void login(Context context, String url, LoginTask callback) {
        if (LoginModel.getInstance().isLoggedIn()) {
            logout(context);
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, CommonWebPage.class);
        intent.putExtra("URL", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The number and password typed on the sign-in page (the page's context): they are kept and
     * LoginModel signs in with them. On success the page closes; the job that showed it gets the
     * result.
     */
    public static void signIn(final Context page, String number, String password) {
        AppConfig.setCredentials(number, password);
        AppConfig.commit();
        LoginModel model = LoginModel.getInstance();
        model.setCredentials(number, password);
        model.reauthWithPassword(page, true, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -2) {
                    return;
                }
                boolean success = msg.what == LoginModel.AUTO_LOGIN_SUCCESS;
                LoginTask callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) {
                    callback.onWapLoginResult(success ? LOGIN_SUCCESS : LOGIN_FAILED_UNKNOWN_ERROR);
                    callback.resendRequest(success);
                }
                if (success && page instanceof Activity) {
                    ((Activity) page).finish();
                }
            }
        });
    }

    /**
     * The menu's "Log in": a guest (LoginModel's guest type, as on a phone without a SIM) gets the
     * sign-in page, as a store page's authenticate does (JSWebView); anyone else signs in through
     * LoginModel. The callback (may be null) runs once the user signed in.
     */
    public static void loginFromMenu(Context context, LoginTask callback) {
        if (LoginModel.getInstance().getLoginType() == LoginModel.LOGIN_TYPE_GUEST) {
            login(context, getLoginUrl(), callback);
        } else {
            login(context, callback);
        }
    }

    /**
     * Signs the user out: the kept number and password are dropped and the session ends; the
     * drawer's account line (ChannelNavigationView), which reads the login state again on the
     * authenticate broadcast, hears of it.
     */
    static void logout(Context context) {
        AppConfig.setCredentials(null, null);
        AppConfig.commit();
        LoginModel.resetAuthState();
        context.sendBroadcast(new Intent("AUTHENTICATE_SUCCESS_listenlistencpxy"));
    }

    /**
     * What the menu offers: logout to a signed-in user, login to everyone else.
     */
    public static LoginOption getLoginMenuOption() {
        return LoginModel.getInstance().isLoggedIn() ? LoginOption.OPTION_LOGOUT : LoginOption.OPTION_LOGIN;
    }

    /**
     * Login signs in (loginFromMenu); logout drops the session and takes the launcher back to the
     * shelf.
     */
    public static void handleLoginOption(Context context, LoginOption option) {
        if (option == LoginOption.OPTION_LOGIN) {
            loginFromMenu(context, null);
        } else {
            logout(context);
            Intent intent = new Intent(context, LocalMainActivity.class);
            intent.putExtra("logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Whether a login belongs to an e-book purchase, which the analytics report apart; no purchase
     * flow marks one yet.
     */
    public static boolean isEBookStatus() {
        return false;
    }
}
