/*
 * Login callback that resends whichever request the product screen was making, chosen by the tag
 * it was built with. Refusal sets result code 1 and closes the screen. The catalog and fascicle
 * tags first refill the activity's request fields from productInfo; for login type 2 they also set
 * a fresh session counter, IMSI digest and token. The product-info and batch-download tags
 * re-request directly, and any other tag falls through to purchase.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginModel;

class RequestRetryCallback implements LoginCallback {
    final ChapterProductInfo activity;
    final String requestTag;

    RequestRetryCallback(ChapterProductInfo activity, String requestTag) {
        this.activity = activity;
        this.requestTag = requestTag;
    }

    @Override
    public void resendRequest(boolean retry) {
        // Refusal here sets result 1, while the product-info and download retry callbacks set 3.
        if (!retry) {
            activity.setResult(1);
            activity.finish();
        } else if (requestTag.equals("requestIsFromPrepayCatalog")) {
            // LoginModel is null-checked here. A null instance takes the else branch, which sends
            // counter 0 with null simsi and stoken.
            if (LoginModel.getInstance() != null
                    && LoginModel.getInstance().getLoginType() == 2) {
                activity.catalogId = activity.productInfo.getCatalogId();
                // Pre-incrementing the shared counter gives this request a new value, so 6 becomes
                // 7. stoken is derived from that same value, so the two stay in step.
                activity.counter = ++PhoneStateManager.sessionCounter;
                activity.simsi = PhoneStateManager.getInstance(activity.context).getImsiDigest();
                activity.stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(activity.context).getDecryptedPhone(),
                        activity.counter);
            } else {
                activity.catalogId = activity.productInfo.getCatalogId();
                activity.counter = 0;
                activity.simsi = null;
                activity.stoken = null;
            }
            // The prepay catalog path targets the chapter held in extraInfo, while the common
            // catalog path below clears chapterId.
            activity.chapterId = activity.extraInfo;
            activity.requestPromotion();
        } else if (requestTag.equals("requestIsFromCommonCatalog")) {
            if (LoginModel.getInstance() != null
                    && LoginModel.getInstance().getLoginType() == 2) {
                activity.catalogId = activity.productInfo.getCatalogId();
                activity.counter = ++PhoneStateManager.sessionCounter;
                activity.simsi = PhoneStateManager.getInstance(activity.context).getImsiDigest();
                activity.stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(activity.context).getDecryptedPhone(),
                        activity.counter);
            } else {
                activity.catalogId = activity.productInfo.getCatalogId();
                activity.counter = 0;
                activity.simsi = null;
                activity.stoken = null;
            }
            activity.chapterId = null;
            activity.requestPromotion();
        } else if (requestTag.equals("requestIsFromFascicleSubscribeContent")) {
            if (LoginModel.getInstance() != null
                    && LoginModel.getInstance().getLoginType() == 2) {
                activity.productId = activity.productInfo.getProductId();
                activity.fascicleId = activity.productInfo.getFascicleId();
                // resultCount is reset to -1 before the payment-info request, matching
                // FascicleSubscribeTask.
                activity.resultCount = -1;
                activity.counter = ++PhoneStateManager.sessionCounter;
                activity.simsi = PhoneStateManager.getInstance(activity.context).getImsiDigest();
                activity.stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(activity.context).getDecryptedPhone(),
                        activity.counter);
            } else {
                activity.productId = activity.productInfo.getProductId();
                activity.fascicleId = activity.productInfo.getFascicleId();
                activity.resultCount = -1;
                activity.counter = 0;
                activity.simsi = null;
                activity.stoken = null;
            }
            activity.requestPaymentInfo();
        } else if (requestTag.equals("requestIsGetContentProductInfo")) {
            activity.requestChapterInfo();
        } else if (requestTag.equals("requestIsBatchFascicleDownload")) {
            activity.requestBatchDownload();
        } else {
            activity.purchase();
        }
    }
}
