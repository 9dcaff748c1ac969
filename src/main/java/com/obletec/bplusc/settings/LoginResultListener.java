package com.obletec.bplusc.settings;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Told how the login that a changed account starts from the settings ends; once signed in, the
 * new user's settings are fetched.
 */
class LoginResultListener extends LoginCallback2 {
    final SettingCustomer settings;

    LoginResultListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.settingPresenter.sendRequest(null);
    }
}
