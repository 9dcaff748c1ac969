package com.obletec.bplusc.login;

/**
 * A job that needs the user signed in: LoginHelper runs execute() once the sign-in is done, and
 * onCancel() when it failed or was refused. As a LoginCallback it answers an error dialog's
 * retry the same way.
 */
public abstract class LoginCallback2 implements LoginCallback {

    public abstract void execute();

    public void onCancel() {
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
