/*
 * Lets the error dialog shown by CheckUpdateHandler resend the update check through the presenter
 * stored on HelpAbout; false does nothing.
 */
package com.obletec.bplusc.help;

import com.obletec.bplusc.login.LoginCallback;

class LoginRetryCallback implements LoginCallback {
		final CheckUpdateHandler helpEntry;
	
		LoginRetryCallback(CheckUpdateHandler helpEntry) {
			this.helpEntry = helpEntry;
		}

		@Override
		public void resendRequest(boolean v) {
			if (v) {
				// Send request again;
                helpEntry.about.showLoading();
                helpEntry.about.updatePresenter.checkUpdate(null);
			}
		}
	}
