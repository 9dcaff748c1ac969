/*
 * Reissues the request that needed a login, once the login attempt reports back. requestCode picks
 * the action: 2 reloads page info, 4 marks the bookmark, 9 places an order and 11 subscribes to a
 * catalog. On success it shows the loading view, or for code 4 dismisses the progress dialog,
 * before calling the activity. On failure, code 4 only dismisses the dialog and the other three
 * codes leave the screen.
 */
package com.obletec.bplusc.reader.listeningbook;

class ListeningBookRetryCallback implements com.obletec.bplusc.login.LoginCallback {
   /**
    * One of 2, 4, 9 or 11; any other value makes resendRequest do nothing in either branch.
    */
   final int requestCode;
   final ListeningBookActivity activity;

   ListeningBookRetryCallback(ListeningBookActivity activity, int requestCode) {
      this.activity = activity;
      this.requestCode = requestCode;
   }

   public void resendRequest(boolean loggedIn) {
      if(loggedIn) {
         switch(this.requestCode) {
         case 2:
            this.activity.loadingView.show();
            this.activity.requestPageInfo();
            return;
         case 4:
            this.activity.dismissProgressDialog();
            this.activity.markUserBookmark();
            return;
         case 9:
            this.activity.loadingView.show();
            // Login type 2 needs per-request session data. The shared
            // PhoneStateManager.sessionCounter is incremented and stored on the activity, and the
            // IMSI digest plus a token built from the decrypted phone number and that counter go
            // with the order. If sessionCounter was 5, the order carries 6 and the token is built
            // from 6.
            if(com.obletec.bplusc.login.LoginModel.getInstance().getLoginType() == 2) {
               this.activity.counter = ++com.obletec.bplusc.httpservice.session.PhoneStateManager.sessionCounter;
               ListeningBookActivity target = this.activity;
               int counter = this.activity.counter;
               String simsi = com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getImsiDigest();
               String stoken = com.obletec.bplusc.httpservice.session.PhoneStateManager.getStoken(com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getDecryptedPhone(), this.activity.counter);
               target.requestOrder(counter, simsi, stoken);
               return;
            }

            // Other login types send the order with counter 0 and no session strings.
            this.activity.requestOrder(0, (String)null, (String)null);
            return;
         case 11:
            this.activity.loadingView.show();
            // When catalogId is null, control falls through to default and no subscription is
            // sent.
            if(com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.catalogId != null) {
               // A promotion type of "3", in any letter case, is kept for subscribeCatalog; any
               // other promotion type, including null, is set to null before the call.
               if(com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.promotionType != null && com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.promotionType.equalsIgnoreCase("3")) {
                  // Both branches store the product's catalog id and the session values on the
                  // activity before subscribeCatalog runs. Only login type 2 increments
                  // sessionCounter and fills simsi and stoken.
                  if(com.obletec.bplusc.login.LoginModel.getInstance().getLoginType() == 2) {
                     com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.catalogId = this.activity.productInfo.getCatalogId();
                     ++com.obletec.bplusc.httpservice.session.PhoneStateManager.sessionCounter;
                     this.activity.subscribeCounter = com.obletec.bplusc.httpservice.session.PhoneStateManager.sessionCounter;
                     this.activity.simsi = com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getImsiDigest();
                     this.activity.stoken = com.obletec.bplusc.httpservice.session.PhoneStateManager.getStoken(com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getDecryptedPhone(), this.activity.subscribeCounter);
                  } else {
                     com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.catalogId = this.activity.productInfo.getCatalogId();
                     this.activity.subscribeCounter = 0;
                     this.activity.simsi = null;
                     this.activity.stoken = null;
                  }

                  this.activity.subscribeCatalog();
                  return;
               }

               if(com.obletec.bplusc.login.LoginModel.getInstance() != null && com.obletec.bplusc.login.LoginModel.getInstance().getLoginType() == 2) {
                  com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.catalogId = this.activity.productInfo.getCatalogId();
                  ++com.obletec.bplusc.httpservice.session.PhoneStateManager.sessionCounter;
                  this.activity.subscribeCounter = com.obletec.bplusc.httpservice.session.PhoneStateManager.sessionCounter;
                  this.activity.simsi = com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getImsiDigest();
                  this.activity.stoken = com.obletec.bplusc.httpservice.session.PhoneStateManager.getStoken(com.obletec.bplusc.httpservice.session.PhoneStateManager.getInstance(this.activity.mContext).getDecryptedPhone(), this.activity.subscribeCounter);
               } else {
                  com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.catalogId = this.activity.productInfo.getCatalogId();
                  this.activity.subscribeCounter = 0;
                  this.activity.simsi = null;
                  this.activity.stoken = null;
               }

               com.obletec.bplusc.reader.listeningbook.ListeningBookActivity.promotionType = null;
               this.activity.subscribeCatalog();
               return;
            }
         default:
            return;
         }
      } else {
         switch(this.requestCode) {
         case 2:
            this.activity.exitToPreviousView();
            return;
         case 4:
            this.activity.dismissProgressDialog();
            return;
         case 9:
            this.activity.exitToPreviousView();
            return;
         case 11:
            this.activity.exitToPreviousView();
         }
      }
   }
}
