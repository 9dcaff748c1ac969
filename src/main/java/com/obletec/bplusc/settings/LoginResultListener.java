package com.obletec.bplusc.settings;

import com.obletec.bplusc.login.LoginTask;

/**
 * Told how the login that a changed account starts from the settings ends; once signed in, the
 * new user's settings are fetched.
 */
class LoginResultListener extends LoginTask {
    final SettingCustomer settings;

    LoginResultListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.settingPresenter.sendRequest(null);
    }
}
