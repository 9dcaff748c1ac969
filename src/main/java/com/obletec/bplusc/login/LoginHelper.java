package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * Runs a job that needs the user signed in, signing in through LoginModel first when needed, and
 * the login/logout menu item.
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

    /**
     * What the menu offers: logout to a signed-in user, login to everyone else.
     */
    public static LoginOption getLoginMenuOption() {
        return LoginModel.getInstance().isLoggedIn() ? LoginOption.OPTION_LOGOUT : LoginOption.OPTION_LOGIN;
    }

    /**
     * Login signs in; logout drops the session and takes the launcher back to the shelf.
     */
    public static void handleLoginOption(Context context, LoginOption option) {
        if (option == LoginOption.OPTION_LOGIN) {
            login(context, null);
        } else {
            LoginModel.resetAuthState();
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
