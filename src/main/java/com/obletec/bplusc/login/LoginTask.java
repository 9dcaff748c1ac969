package com.obletec.bplusc.login;

/**
 * A job that needs the user signed in: LoginHelper runs execute() once the sign-in is done, and
 * onCancel() when it failed or was refused. As a LoginCallback it answers an error dialog's
 * retry the same way.
 */
public abstract class LoginTask implements LoginCallback {

    public void execute() {
    }

    public void onCancel() {
    }

    /**
     * Hooks for a login page's result (LoginHelper's LOGIN_* codes) and for the login and logout
     * dialogs' answers.
     */
    public void onWapLoginResult(int result) {
    }

    public void onLoginDialogReturn(boolean requested, int option) {
    }

    public void onLogoutDialogReturn(boolean requested) {
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            execute();
        } else {
            onCancel();
        }
    }
}
