/*
 * Shows the purchase options for a piece of content and sends the order or payment request the
 * user picks, then passes the outcome back to the reader screen that opened it. onCreate reads
 * ids, the content type, the request type and a serialized ProductInfo from the launching Intent,
 * and renders one row for each option that the ProductInfo fills in. A purchase picks a request
 * path by the ProductInfo pay type and the content type. It then refreshes the shared session
 * fields (counter, simsi, stoken) and sends a Bundle through one of several presenters. The public
 * onRequestResult and onOrderResult take the replies: they re-render on fresh product info, offer
 * retry, login or book-ticket dialogs, or forward the response to the reader for the content type
 * and close this screen.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ChapterInfo2Presenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.PaymentPresenter;
import com.obletec.bplusc.presenter.ProductDetailPresenter;
import com.obletec.bplusc.presenter.ReaderContentPresenter;
import com.obletec.bplusc.presenter.ReaderType;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterEntry;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.BSView;
import com.norsavio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callers start this activity for a result. onCreate sets result 1 first. Completed orders set 2,
 * failures and cancellations set 3, and a 13 returned by a child activity is passed straight on.
 */
public class ChapterProductInfo extends CMActivity
{
    /**
     * Set in onCreate. onDestroy clears it only while it still refers to the activity being
     * destroyed, so an older activity destroyed after a newer one has started does not wipe the
     * newer reference. showBooktokenDialog and the download branch of notifyReaderWithDoc use it
     * in place of this.
     */
    static ChapterProductInfo instance = null;

    /**
     * Set to 1 once onCreate has read the Intent, and reset to 0 in onDestroy.
     */
    private int initState = 0; // init successed: 1

    /**
     * pageId and blockId come from the PAGE_ID_TAG and BLOCK_ID_TAG extras and are nulled in
     * onDestroy.
     */
    String pageId = null;

    String blockId = null;

    /**
     * Shown before each outgoing request and dismissed at the start of each result callback.
     * onDestroy sets it to null, which is why every use checks for null first.
     */
    com.obletec.bplusc.app.LoadingDialog progressDialog;

    private LinearLayout contentLayout;

    private LayoutInflater inflater;

    private Button productButton;

    private Button productBindButton;

    /**
     * Sent as versionCartoon with every requestBookContent call. It is static and public, so a
     * change reaches every instance and every later request.
     */
    public static String comicVersion = "2";

    private Button catalogButton;

    private Button catalogBindButton;

    private Button catalogPrepayButton;

    private Button fascicleButton;

    private Button fascicleMoreButton;

    private Button batchButton;

    private Button batchBindButton;

    /**
     * Raised on every onOrderResult call, even one with a null bundle, and reset to 0 each time
     * fresh product info is rendered. onOrderResult uses it to keep the screen open after the
     * first successful order result and to close it on the second.
     */
    int resultCount = 0; // 结果返回个数

    /**
     * Carries PRODUCT_PRICE back to the caller together with result code 2. It stays null when the
     * Intent brought no ProductInfo, and setResult(2, resultIntent) then returns no data.
     */
    Intent resultIntent;

    Context context;

    private String contentName;

    private String authorName;

    private String chapterName;

    String bigLogo;

    String promotionType;

    String contentType;

    /**
     * Read from the Intent only when contentType is "4", and read again only on paths reached for
     * that content type. There the value "5" sends the order down the listening-book route.
     */
    private String downloadType;

    /**
     * Copied from productInfo by the purchase paths before requestPaymentInfo, which sends this
     * field rather than productInfo.getProductId().
     */
    String productId;

    String contentId;

    String catalogId;

    String chapterId;

    private String parameters;

    private String version;

    String bookName;

    /**
     * From the CHARGEMODE extra. When it is "2" or "3" and no chapterId came with the Intent,
     * requests ask for chapter "-1" instead of a named chapter.
     */
    private String chargeMode;

    /**
     * The REQUEST_TAG extra, or -1 when it is missing. purchase branches on 2: it selects
     * requestProductPurchase for comics and requestMagazinePurchase for magazines.
     * onActivityResult branches on 77 (download request) and 82 (batch retry tag).
     */
    private int requestType;

    /**
     * Every purchase path in this class sets it to null before requestPaymentInfo, which then
     * sends a chapterId instead of a fascicleId.
     */
    String fascicleId; // 多期

    /**
     * The CHAPTER_FETCHREMAINING_TAG extra, passed unchanged in the reader-content and
     * listening-book requests.
     */
    private String fetchRemaining;

    /**
     * Builds onCreate's default parameters string. It is also the only parameter of a comic
     * chapter purchase.
     */
    private int firstChapterNum = 0; // 章节开始号

    private int pageOrder = 0; // 自动订购用

    /**
     * counter, simsi and stoken are the per-request session values. Each request method refreshes
     * them just before building its Bundle. requestBookContent, requestPaymentInfo and
     * requestPromotion send whatever the latest refresh left.
     */
    int counter;

    String stoken;

    String simsi;

    /**
     * Set to 1 on the product-purchase and single-chapter download paths, and to -1 on the
     * whole-content download path and in batch requests. It is sent as count by requestPaymentInfo
     * and requestBatchDownload.
     */
    int count;

    String extraInfo;

    String pendingTag;

    /**
     * The only presenter that reports to detailHandler; every other presenter reports to
     * callbackHandler.
     */
    private com.obletec.bplusc.presenter.ProductDetailPresenter detailPresenter;

    private com.obletec.bplusc.presenter.ChapterInfo2Presenter chapterPresenter;

    private com.obletec.bplusc.presenter.PaymentPresenter paymentPresenter;

    private com.obletec.bplusc.presenter.ReaderContentPresenter readerPresenter;

    private com.obletec.bplusc.presenter.SubscribeCatalogPresenter promotionPresenter;

    private com.obletec.bplusc.presenter.BatchDownloadPresenter batchPresenter;

    /**
     * Starts as the serialized CONTENT_PRODUCT_INFO extra and is replaced by the response when a
     * 12 or 77 request succeeds. purchase, requestBookContent and getProductTitle call its getters
     * without a null check, so they need it set.
     */
    ProductInfo productInfo;

    /**
     * Created anew in onActivityResult for requestType 77, holding only the contentId.
     */
    DownloadData downloadData;

    /**
     * Returns null before the first onCreate and after the current activity is destroyed, so
     * callers must check it.
     */
    public static ChapterProductInfo getInstance()
    {
        return instance;
    }

    /**
     * 判断网络是否可用的提示框
     * 
     * @param reqType
     *            请求类型
     */
    final void showDisconnectDialog(String reqType)
    {
        com.obletec.bplusc.util.LogUtil.info("ChapterProductInfo", "showDisconnectDialog() enter");
        boolean isShowing;
        // Only one ErrorDialog is shown at a time. The reqType tag goes to RequestRetryCallback;
        // onActivityResult passes either "requestIsBatchFascicleDownload" or
        // "requestIsGetContentProductInfo".
        isShowing = com.obletec.bplusc.layout.ErrorDialog.isShowing(this);
        if (!isShowing)
        {
            new com.obletec.bplusc.layout.ErrorDialog(this).show(true, "-1",
                    new RequestRetryCallback(this, reqType));
        }
    }

    /**
     * The listeners and handlers are field initializers, so they exist once the activity is
     * constructed, before onCreate. renderProductViews attaches bindClickListener to all three
     * bind buttons, and each other listener to one button kind.
     */
    View.OnClickListener bindClickListener = new ProductInfoRefreshClickListener(this);

    View.OnClickListener prepayClickListener = new PrepayClickListener(this);

    View.OnClickListener productClickListener = new ProductClickListener(this);

    /**
     * Given only to detailPresenter, so replies to requestBookContent arrive here and not on
     * callbackHandler.
     */
    private Handler detailHandler = new DetailHandler(this);

    View.OnClickListener catalogClickListener = new CatalogClickListener(this);

    View.OnClickListener fascicleClickListener = new FascicleClickListener(this);

    View.OnClickListener moreClickListener = new MoreClickListener(this);

    View.OnClickListener batchClickListener = new BatchClickListener(this);

    /**
     * 根据按钮个数调整按钮宽度
     * 
     * @param buttonType
     *            按钮所在的区域类型
     * @param numbers
     *            按钮的个数
     */
    private void updateButtonWidths(String buttonType, int numbers)
    {
        // getDimension returns pixels as a float and the cast drops the fraction. With one visible
        // button, that button gets buttonWidth. With two, the first gets buttonWidth and the
        // second also gets the left margin so the two sit apart. Only the catalog row handles
        // three, using the narrower three-button width. A count of 0, a count above 3, or 3 for
        // any other row leaves the widths unchanged.
        int buttonWidth = (int) getResources().getDimension(R.dimen.bookabstract_operation_buttonone_width);
        int buttonMarginLeft = (int) getResources().getDimension(
                R.dimen.bookabstract_operation_buttontwo_marginleft);
        switch (numbers)
        {
            case 1:
                if (buttonType.equals("buttonTypeIsProduct"))
                {
                    if (productButton.getVisibility() == View.VISIBLE)
                    {
                        productButton.getLayoutParams().width = buttonWidth;
                    }
                    if (productBindButton.getVisibility() == View.VISIBLE)
                    {
                        productBindButton.getLayoutParams().width = buttonWidth;
                    }
                }
                else if (buttonType.equals("buttonTypeIsCatalog"))
                {
                    if (catalogButton.getVisibility() == View.VISIBLE)
                    {
                        catalogButton.getLayoutParams().width = buttonWidth;
                    }
                    if (catalogPrepayButton.getVisibility() == View.VISIBLE)
                    {
                        catalogPrepayButton.getLayoutParams().width = buttonWidth;
                    }
                    if (catalogBindButton.getVisibility() == View.VISIBLE)
                    {
                        catalogBindButton.getLayoutParams().width = buttonWidth;
                    }
                }
                else if (buttonType.equals("buttonTypeIsFascicle"))
                {
                    if (fascicleButton.getVisibility() == View.VISIBLE)
                    {
                        fascicleButton.getLayoutParams().width = buttonWidth;
                    }
                    if (fascicleMoreButton.getVisibility() == View.VISIBLE)
                    {
                        fascicleMoreButton.getLayoutParams().width = buttonWidth;
                    }
                }
                else if (buttonType.equals("buttonTypeIsBatchFascicle"))
                {

                    if (batchButton.getVisibility() == View.VISIBLE)
                    {
                        batchButton.getLayoutParams().width = buttonWidth;
                    }
                    if (batchBindButton.getVisibility() == View.VISIBLE)
                    {
                        batchBindButton.getLayoutParams().width = buttonWidth;
                    }
                }
                break;
            case 2:
                // For the product row with both buttons visible: productButton gets buttonWidth,
                // and productBindButton also gets the left margin through setButtonMarginAndWidth.
                if (buttonType.equals("buttonTypeIsProduct"))
                {

                    if (productButton.getVisibility() == View.VISIBLE)
                    {
                        productButton.getLayoutParams().width = buttonWidth;
                    }
                    if (productBindButton.getVisibility() == View.VISIBLE)
                    {
                        productBindButton = setButtonMarginAndWidth(productBindButton, buttonMarginLeft, buttonWidth);
                    }
                }
                else if (buttonType.equals("buttonTypeIsCatalog"))
                {
                    // The pairs are tested in this order, so with exactly two visible catalog
                    // buttons one branch applies. For example, order state 1 with prepay type "2"
                    // hides catalogButton. A visible prepay and bind pair then falls to the third
                    // branch, where the bind button takes the margin.
                    if (catalogButton.getVisibility() == View.VISIBLE
                            && catalogPrepayButton.getVisibility() == View.VISIBLE)
                    {
                        catalogButton.getLayoutParams().width = buttonWidth;
                        catalogPrepayButton = setButtonMarginAndWidth(catalogPrepayButton, buttonMarginLeft,
                                buttonWidth);
                    }
                    else if (catalogButton.getVisibility() == View.VISIBLE
                            && catalogBindButton.getVisibility() == View.VISIBLE)
                    {
                        catalogButton.getLayoutParams().width = buttonWidth;
                        catalogBindButton = setButtonMarginAndWidth(catalogBindButton, buttonMarginLeft, buttonWidth);
                    }
                    else if (catalogPrepayButton.getVisibility() == View.VISIBLE
                            && catalogBindButton.getVisibility() == View.VISIBLE)
                    {
                        catalogPrepayButton.getLayoutParams().width = buttonWidth;
                        catalogBindButton = setButtonMarginAndWidth(catalogBindButton, buttonMarginLeft, buttonWidth);
                    }
                }
                else if (buttonType.equals("buttonTypeIsFascicle"))
                {

                    if (fascicleButton.getVisibility() == View.VISIBLE)
                    {
                        fascicleButton.getLayoutParams().width = buttonWidth;
                    }
                    if (fascicleMoreButton.getVisibility() == View.VISIBLE)
                    {
                        fascicleMoreButton = setButtonMarginAndWidth(fascicleMoreButton, buttonMarginLeft,
                                buttonWidth);
                    }
                }
                else if (buttonType.equals("buttonTypeIsBatchFascicle"))
                {

                    if (batchButton.getVisibility() == View.VISIBLE)
                    {
                        batchButton.getLayoutParams().width = buttonWidth;
                    }
                    if (batchBindButton.getVisibility() == View.VISIBLE)
                    {
                        batchBindButton = setButtonMarginAndWidth(batchBindButton, buttonMarginLeft, buttonWidth);
                    }
                }
                break;

            case 3: // 目录3个按钮
                if (buttonType.equals("buttonTypeIsCatalog"))
                {
                    // Three buttons share the row, so each gets the three-button width. The first
                    // gets no margin change, and the prepay and bind buttons each get the left
                    // margin.
                    int threeButtonWidth = (int) getResources().getDimension(
                            R.dimen.bookabstract_operation_buttonthree_width);
                    if (catalogButton.getVisibility() == View.VISIBLE)
                    {
                        catalogButton.getLayoutParams().width = threeButtonWidth;
                    }
                    if (catalogPrepayButton.getVisibility() == View.VISIBLE)
                    {
                        catalogPrepayButton = setButtonMarginAndWidth(catalogPrepayButton, buttonMarginLeft,
                                threeButtonWidth);
                    }
                    if (catalogBindButton.getVisibility() == View.VISIBLE)
                    {
                        catalogBindButton = setButtonMarginAndWidth(catalogBindButton, buttonMarginLeft,
                                threeButtonWidth);
                    }
                }
                break;
        }
    }

    /**
     * 支付结果返回Moudle层之阅读
     */
    private void notifyReaderWithBundle(String result, int what, Bundle bundle)
    {
        // Only the comic ("2") and magazine ("3") readers receive order results this way, and a
        // reader that is not open is skipped. For any other content type the call does nothing. It
        // neither sets a result nor finishes; onOrderResult does both.
        if (contentType.equalsIgnoreCase("2"))
        {
            if (ComicReader.getInstance() != null)
            {
                ComicReader.getInstance().handleOrderResult(result, what, bundle, null);
            }
        }
        else if (contentType.equalsIgnoreCase("3"))
        {
            if (MagazineReader.getInstance() != null)
            {
                MagazineReader.getInstance().handleOrderResult(result, what, bundle, null);
            }
        }
    }

    /**
     * 支付结果返回Moudle层之阅读
     */
    private void notifyReaderWithDoc(String result, int what, Object doc)
    {
        // Result 2 is set whatever the content type, before any reader is notified. The method
        // always ends with finish, even when no reader is open to take the document.
        setResult(2, resultIntent);
        // Content type "1" is tested on its own. "2" to "5" form one chain, and each routes the
        // document to a different consumer: comic, magazine, download controller or listening-book
        // screen.
        if (contentType.equalsIgnoreCase("1"))
        {
            if (BookReader.getInstance() != null)
            {
                BookReader.getInstance().handleOrderResult(result, what, doc);
            }
        }

        if (contentType.equalsIgnoreCase("2"))
        {
            if (ComicReader.getInstance() != null)
            {
                // The comic and magazine readers take doc as a ResponseData, so any other object
                // makes these casts throw ClassCastException.
                ComicReader.getInstance().handleTicketResult(result, what, (ResponseData) doc);
            }
        }
        else if (contentType.equalsIgnoreCase("3"))
        {
            if (MagazineReader.getInstance() != null)
            {
                MagazineReader.getInstance().handleTicketResult(result, what, (ResponseData) doc);
            }
        }
        else if (contentType.equalsIgnoreCase("4"))
        {
            // Downloads go to DownloadContentController's handler as a Message. arg2 holds the
            // numeric result, so result must parse as an int here or parseInt throws. what keeps
            // the request code.
            Message message = new Message();
            message.arg2 = Integer.parseInt(result);
            message.what = what;
            Bundle bundle = new Bundle();
            if (downloadType.equals("5"))
            {
                // When the response yields no ChapterItem, no description key is added and the
                // Bundle carries only the doc.
                ChapterItem chapterItem = com.obletec.bplusc.presenter.parser.ChapterDocumentManager.getInstance()
                        .parseChapterItem((ResponseData) doc);
                if (chapterItem != null)
                {
                    // The description is the chapter's description, then "||", then the previous
                    // and next chapter ids and names, as the audio book player reads it offline.
                    // For example "Intro||c1,c3,Part 1,Part 3".
                    bundle.putString("description", chapterItem.getDescription() + "||"
                            + chapterItem.getPrevChapterId() + "," + chapterItem.getNextChapterId() + ","
                            + chapterItem.getPrevChapterName() + "," + chapterItem.getNextChapterName());
                }
            }

            bundle.putSerializable("doc", (ResponseData) doc);
            message.setData(bundle);
            DownloadContentController.getInstance(instance).getHandler().sendMessage(message);
        }
        else if (contentType.equalsIgnoreCase("5"))
        {
            if (ListeningBookActivity.getInstance() != null)
            {
                ListeningBookActivity.getInstance().handleResult(result, what, doc);
            }
        }

        // 关闭自己
        finish();
    }

    private void initProductIntent()
    {
        // Called only from onCreate. The price sent back is therefore the one from the Intent's
        // ProductInfo, even after a later reply replaces productInfo.
        if (productInfo != null)
        {
            resultIntent = new Intent();
            resultIntent.putExtra("PRODUCT_PRICE", productInfo.price);
        }
    }

    private void renderProductViews()
    {
        // Clears the layout first because it runs again whenever fresh product info arrives; with
        // a null productInfo the screen stays empty. Sections are added in a fixed order, each
        // only when its fields are present: whole product, catalog, chapter entries, multi-issue,
        // batch, then the closing chapter-info text.
        contentLayout.removeAllViews();
        if (productInfo == null)
        {
            return;
        }

        // 整套购买
        if ((null != productInfo.getProductId()) && (null != productInfo.getProductDescription()))
        {
            // The main button keeps the visibility from the layout. The bind button is forced
            // visible only for bind state 1 and otherwise keeps the layout's visibility. n counts
            // the visible buttons so updateButtonWidths can size the row.
            View view = inflater.inflate(R.layout.subscribe_rate, null);
            TextView productDiscountText = (TextView) view.findViewById(R.id.text);
            String productDetale = productInfo.getProductDetail();
            // The detail line goes above the description only when it has non-blank text;
            // otherwise the description is shown alone.
            if (productDetale != null && !productDetale.trim().equals(""))
                productDiscountText.setText(productDetale + '\n' + productInfo.getProductDescription());
            else
                productDiscountText.setText(productInfo.getProductDescription());
            productButton = (Button) view.findViewById(R.id.button);
            productButton.setFocusable(false);
            if (productInfo.getProductButtonText() != null)
            {
                productButton.setText(productInfo.getProductButtonText());
            }
            else
            {
                productButton.setText(this.getString(R.string.boutique_reserve_confirm));
            }

            int n = 0;

            if (productButton.getVisibility() == View.VISIBLE)
                n = 1;

            productButton.setOnClickListener(productClickListener);

            productBindButton = (Button) view.findViewById(R.id.button_bind);
            productBindButton.setFocusable(false);
            if (productInfo.getProductBindState() == 1)
            {
                productBindButton.setText(this.getString(R.string.bind_button));
                productBindButton.setVisibility(View.VISIBLE);
            }
            if (productBindButton.getVisibility() == View.VISIBLE)
                n = n + 1;
            // Night-mode colours apply only to content types "1" and "3". The same test guards
            // every section here and the background set in onCreate.
            if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                    .equalsIgnoreCase("3")) && AppConfig.isNightMode())
            {
                productDiscountText.setTextColor(0xff7b8294);
                productButton.setTextColor(Color.WHITE);
                productBindButton.setTextColor(Color.WHITE);
                productButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
                productBindButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
            }

            productBindButton.setOnClickListener(bindClickListener);
            updateButtonWidths("buttonTypeIsProduct", n);
            contentLayout.addView(view);
        }

        // 一次性购买
        if ((null != productInfo.getCatalogProductId()) && (null != productInfo.getCatalogDescription()))
        {
            View view = inflater.inflate(R.layout.subscribe_rate, null);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setVisibility(View.VISIBLE);
            text.setText(productInfo.getCatalogDescription());
            catalogButton = (Button) view.findViewById(R.id.button);
            catalogButton.setFocusable(false);
            if (productInfo.getCatalogButtonText() == null)
            {
                catalogButton.setText(this.getString(R.string.boutique_reserve_confirm));
            }
            else
            {
                catalogButton.setText(productInfo.getCatalogButtonText());
            }
            // The main catalog button is hidden only when the catalog order state is 1 and the
            // prepay type is "2". Otherwise it is forced visible.
            if (productInfo.getCatalogOrderState() == 1 && (productInfo.getPrepayType() != null)
                    && productInfo.getPrepayType().equals("2"))
            {
                catalogButton.setVisibility(View.GONE);
            }
            else
            {
                catalogButton.setVisibility(View.VISIBLE);
            }

            int n = 0;
            if (catalogButton.getVisibility() == View.VISIBLE)
            {
                n = n + 1;
            }

            catalogButton.setOnClickListener(catalogClickListener);
            catalogPrepayButton = (Button) view.findViewById(R.id.button_prepay);
            catalogPrepayButton.setFocusable(false);
            // The prepay button is hidden for order state 1 with prepay type "1". Otherwise it is
            // shown when the prepay type is non-null and not "0" and its button text is present.
            // For example, prepay type "0" matches neither branch and keeps the layout's
            // visibility.
            if (productInfo.getCatalogOrderState() == 1 && (productInfo.getPrepayType() != null)
                    && productInfo.getPrepayType().equals("1"))
            {
                catalogPrepayButton.setVisibility(View.GONE);
            }
            else if ((productInfo.getPrepayType() != null) && (!productInfo.getPrepayType().equals("0"))
                    && (productInfo.getPrepayButtonText() != null))
            {
                catalogPrepayButton.setText(productInfo.getPrepayButtonText());
                catalogPrepayButton.setVisibility(View.VISIBLE);
            }
            if (catalogPrepayButton.getVisibility() == View.VISIBLE)
            {
                n = n + 1;
            }
            catalogPrepayButton.setOnClickListener(prepayClickListener);

            catalogBindButton = (Button) view.findViewById(R.id.button_bind);
            catalogBindButton.setFocusable(false);
            if (productInfo.getCatalogBindState() == 1)
            {
                catalogBindButton.setText(this.getString(R.string.bind_button));
                catalogBindButton.setVisibility(View.VISIBLE);
            }
            if (catalogBindButton.getVisibility() == View.VISIBLE)
                n = n + 1;
            if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                    .equalsIgnoreCase("3")) && AppConfig.isNightMode())
            {
                text.setTextColor(0xff7b8294);
                catalogButton.setTextColor(Color.WHITE);
                catalogPrepayButton.setTextColor(Color.WHITE);
                catalogBindButton.setTextColor(Color.WHITE);
                catalogButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
                catalogPrepayButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
                catalogBindButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
            }

            catalogBindButton.setOnClickListener(bindClickListener);
            updateButtonWidths("buttonTypeIsCatalog", n);
            contentLayout.addView(view);
        }

        // Adds one ChapterButtonItem row per chapter entry. Each row carries this screen's
        // content, catalog and chapter ids and the product id, plus the entry's own name and id.
        // An empty list adds nothing.
        if (null != productInfo.getChapterEntries())
        {
            ArrayList<ChapterEntry> chapterEntry = productInfo.getChapterEntries();
            for (int i = 0; i < chapterEntry.size(); i++)
            {
                ChapterButtonItem chapterbuttonitem = new ChapterButtonItem(this, contentId,
                        catalogId, chapterId, productInfo.getProductId(), chapterEntry.get(i).name,
                        chapterEntry.get(i).id);
                if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                        .equalsIgnoreCase("3")) && AppConfig.isNightMode())
                {
                    chapterbuttonitem.getTextView().setTextColor(0xff7b8294);
                    chapterbuttonitem.getButton().setTextColor(Color.WHITE);
                    chapterbuttonitem.getButton().setBackgroundDrawable(
                            context.getResources().getDrawable(
                                    R.drawable.scrollbar_reset_btn_background));
                }

                contentLayout.addView(chapterbuttonitem.getView());
            }

        }

        // Set when the multi-issue section is shown; it then gives the closing chapter-info text a
        // top margin so the two are spaced apart.
        boolean isFourth = false;
        // 多期
        if ((null != productInfo.getFascicleProductId()) && (null != productInfo.getFascicleId())
                && (null != productInfo.getFascicleDescription()))
        {
            isFourth = true;
            View view = inflater.inflate(R.layout.subscribe_rate, null);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setVisibility(View.VISIBLE);
            text.setText(productInfo.getFascicleDescription());
            fascicleButton = (Button) view.findViewById(R.id.button);
            fascicleButton.setFocusable(false);
            if (productInfo.getFascicleButtonText() != null)
            {
                fascicleButton.setText(productInfo.getFascicleButtonText());
            }
            else
            {
                fascicleButton.setText(this.getString(R.string.boutique_reserve_confirm));
            }

            int n = 0;
            if (fascicleButton.getVisibility() == View.VISIBLE)
                n = 1;

            fascicleButton.setOnClickListener(fascicleClickListener);

            fascicleMoreButton = (Button) view.findViewById(R.id.button_prepay);
            // The more button is forced visible, so this row counts at least one button, and two
            // when the main button is also visible.
            fascicleMoreButton.setVisibility(View.VISIBLE);
            fascicleMoreButton.setFocusable(false);
            fascicleMoreButton.setText(this.getString(R.string.chapter_product_info_more_button));
            if (fascicleMoreButton.getVisibility() == View.VISIBLE)
                n = n + 1;
            fascicleMoreButton.setOnClickListener(moreClickListener);
            updateButtonWidths("buttonTypeIsFascicle", n);
            if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                    .equalsIgnoreCase("3")) && AppConfig.isNightMode())
            {
                text.setTextColor(0xff7b8294);
                fascicleButton.setTextColor(Color.WHITE);
                fascicleMoreButton.setTextColor(Color.WHITE);
                fascicleButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
                fascicleMoreButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
            }
            contentLayout.addView(view);
        }

        if (null != productInfo.batchDescription)
        {
            View batchView = inflater.inflate(R.layout.subscribe_rate, null);
            TextView batchText = (TextView) batchView.findViewById(R.id.text);
            batchText.setText(productInfo.batchDescription);
            batchButton = (Button) batchView.findViewById(R.id.button);

            // The button text follows the batch pay type, 0 or 1, the same two values
            // requestBatchDownload acts on. Any other value keeps the layout's text.
            if (productInfo.getBatchPayType() == 0)
            {
                batchButton.setText(R.string.chapter_product_info_batch_download);
            }
            else if (productInfo.getBatchPayType() == 1)
            {
                batchButton.setText(R.string.charge_immediately);
            }
            int n = 0;
            if (batchButton.getVisibility() == View.VISIBLE)
                n = 1;

            batchButton.setOnClickListener(batchClickListener);

            batchBindButton = (Button) batchView.findViewById(R.id.button_bind);
            batchBindButton.setFocusable(false);

            if (productInfo.getBatchBindState() == 1)
            {
                batchBindButton.setText(this.getString(R.string.bind_button));
                batchBindButton.setVisibility(View.VISIBLE);
            }

            if (batchBindButton.getVisibility() == View.VISIBLE)
                n = n + 1;
            batchBindButton.setOnClickListener(bindClickListener);
            updateButtonWidths("buttonTypeIsBatchFascicle", n);
            if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                    .equalsIgnoreCase("3")) && AppConfig.isNightMode())
            {
                batchText.setTextColor(0xff7b8294);
                batchButton.setTextColor(Color.WHITE);
                batchBindButton.setTextColor(Color.WHITE);
                batchButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
                batchBindButton.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.scrollbar_reset_btn_background));
            }
            contentLayout.addView(batchView);

        }
        // Added last whenever productInfo is present, and hidden when there is no chapter info, so
        // the layout's final child is this view.
        View text_view = inflater.inflate(R.layout.text_chapter_product_info, null);
        TextView text_button = (TextView) text_view.findViewById(R.id.text_chapter_info);

        if (isFourth)
        {
            LinearLayout.LayoutParams text_param = (LinearLayout.LayoutParams) text_button
                    .getLayoutParams();
            text_param.topMargin = (int) getResources().getDimension(R.dimen.subscribe_margin);
            text_button.setLayoutParams(text_param);
        }

        if (productInfo.getChapterInfo() != null)
        {
            text_button.setText(productInfo.getChapterInfo());
            if (((null != contentType && contentType.equalsIgnoreCase("1")) || contentType
                    .equalsIgnoreCase("3")) && AppConfig.isNightMode())
            {
                text_button.setTextColor(0xff7b8294);
            }
        }
        else
        {
            text_button.setVisibility(View.GONE);
        }
        contentLayout.addView(text_view);
    }

    final void startBindPayment()
    {
        // Started for a result with request code 0. Its outcome comes back through
        // onActivityResult, which acts on the result code alone.
        Intent intent = new Intent(context, BindPaymentNumber.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
        super.startActivityForResult(intent, 0);
    }

    final void purchase()
    {
        // The progress dialog is shown before the pay type is checked. Pay type 0 sends a request
        // chosen by content type, 1 opens the payment page, and any other value sends nothing.
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (productInfo.getPayType() == 0)
        {
            // Book content: the reader request goes out first, then an open BookReader gets its
            // orderRequested flag set.
            if (contentType.equalsIgnoreCase("1"))
            {
                loadReaderContent();

                if (BookReader.getInstance() != null)
                {
                    BookReader.getInstance().orderRequested = true;
                }
            }
            if (contentType.equalsIgnoreCase("2"))
            {
                // Outside request type 2, a null or "2" charge mode orders by chapter through
                // requestComicPurchase; anything else orders the whole product. For example,
                // requestType 5 with chargeMode "3" goes to requestProductPurchase.
                if (requestType != 2 && (chargeMode == null || chargeMode.equalsIgnoreCase("2")))
                {
                    requestComicPurchase();
                }
                else
                {
                    requestProductPurchase();
                }

                // Whichever request was sent, an open comic reader is switched to mode 1 and its
                // scrolling is disabled.
                if (ComicReader.getInstance() != null)
                {
                    ComicReader.getInstance().setCurrentMode(1);
                    ComicReader.getInstance().comicView.setScrollEnabled(false);
                }
            }
            else if (contentType.equalsIgnoreCase("3"))
            {
                if (requestType == 2)
                {
                    requestMagazinePurchase();
                }
                else
                {
                    requestMagazineChapter();
                }
            }
            else if (contentType.equalsIgnoreCase("4"))
            {
                // prepareDownload runs on the controller before requestDownloadPurchase sends
                // anything.
                DownloadContentController.getInstance(this).prepareDownload();
                requestDownloadPurchase();
            }
            else if (contentType.equalsIgnoreCase("5"))
            {
                com.obletec.bplusc.util.LogUtil.debug("ChapterProductInfo", "subscribe listening book");
                requestListeningBook();
            }
        }
        else if (productInfo.getPayType() == 1)
        {
            openPaymentWeb();
        }
    }

    /**
     * 订阅成功之后加载阅读内容
     */
    private void loadReaderContent()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (LoginModel.getInstance().getLoginType() == 2)
        {
            // When logged in (state 2), each request takes a new value from the shared
            // PhoneStateManager.sessionCounter, and the stoken is derived from the session key and
            // that value. When logged out, counter is 0 and simsi and stoken are null.
            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(
                    PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);

        }
        else
        {
            counter = 0;
            simsi = null;
            stoken = null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", fetchRemaining);
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", contentId);
        // With no chapter id and charge mode "2" or "3", chapter "-1" is requested; otherwise the
        // given chapterId, possibly null, is sent. requestChapterInfo uses the same rule.
        if (null == chapterId && null != chargeMode
                && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
        {
            bundle.putString("chapterId", "-1");
        }
        else
        {
            bundle.putString("chapterId", chapterId);
        }
        bundle.putString("fascicleId", null);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("pageOrder", pageOrder);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        // readerPresenter is shared with requestListeningBook, which sets LISTENING_BOOK, so each
        // caller must set readerType before sendRequest.
        readerPresenter.readerType = ReaderType.BOOK_READER;
        readerPresenter.sendRequest(bundle);
    }

    /**
     * 单视图章节购买
     * 
     */
    private void requestComicPurchase()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (LoginModel.getInstance().getLoginType() == 2)
        {
            // parameters is overwritten with the bare first chapter number, replacing the Intent
            // value or onCreate's default. For example, firstChapterNum 12 sends "12" rather than
            // "12,1". The two branches differ only in the session values.
            parameters = String.valueOf(firstChapterNum);
            version = null;

            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(
                    PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
        }
        else
        {
            parameters = String.valueOf(firstChapterNum);
            version = null;

            counter = 0;
            simsi = null;
            stoken = null;
        }
        requestBookContent();
    }

    /**
     * 整本购买
     */
    private void requestProductPurchase()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (LoginModel.getInstance().getLoginType() == 2)
        {
            // fascicleId is cleared so requestPaymentInfo takes its chapter branch and sends
            // chapterId, or "-1" when that is null. count 1 goes with it.
            productId = productInfo.getProductId();
            fascicleId = null;
            count = 1;
            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(
                    PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
        }
        else
        {
            productId = productInfo.getProductId();
            fascicleId = null;
            count = 1;
            counter = 0;
            simsi = null;
            stoken = null;
        }
        requestPaymentInfo();
    }

    /**
     * 整期杂志订购
     * 
     */
    private void requestMagazinePurchase()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (LoginModel.getInstance() != null
                && LoginModel.getInstance().getLoginType() == 2)
        {
            // catalogId is cleared on the field itself, so any later request from this activity
            // also sends a null catalog id.
            version = FileUtils.defaultVersion;
            catalogId = null;
            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(
                    PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
        }
        else
        {
            version = FileUtils.defaultVersion;
            catalogId = null;
            counter = 0;
            simsi = null;
            stoken = null;
        }

        // Sent straight to paymentPresenter with chapter "-1", the default version and no count,
        // unlike the Bundle built by requestPaymentInfo.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", "-1");
        bundle.putString("version", version);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);
        // The encoded MSISDN travels as the x-obletec-msisdn header, in a map stored under the
        // Bundle key "hesders"; every request method here builds it the same way.
        HashMap<String, String> hesders = new HashMap<String, String>();
        hesders.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", hesders);
        paymentPresenter.sendRequest(bundle);
    }

    /**
     * 请求多期，多级目录听书正文内容。
     */
    private void requestListeningBook()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }
        // The session values are refreshed here even when requestDownloadPurchase has just set
        // them.
        if (LoginModel.getInstance().getLoginType() == 2)
        {
            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(PhoneStateManager.getInstance(context).getDecryptedPhone(),
                    counter);
        }
        else
        {
            counter = 0;
            simsi = null;
            stoken = null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", fetchRemaining);
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", contentId);
        // chapterId is sent as it stands; it is "-1" when requestDownloadPurchase took its
        // whole-content branch.
        bundle.putString("chapterId", chapterId);
        bundle.putString("fascicleId", null);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("pageOrder", pageOrder);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        readerPresenter.readerType = ReaderType.LISTENING_BOOK;
        readerPresenter.sendRequest(bundle);
    }

    private void requestMagazineChapter()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        if (LoginModel.getInstance().getLoginType() == 2)
        {
            // Overwrites chapterId, version and catalogId on the fields. Any later request from
            // this activity therefore sends chapter "-1", the default version and no catalog. The
            // request itself goes out through requestBookContent.
            chapterId = "-1";
            version = FileUtils.defaultVersion;
            catalogId = null;
            counter = ++PhoneStateManager.sessionCounter;
            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
            stoken = PhoneStateManager.getStoken(
                    PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
        }
        else
        {
            chapterId = "-1";
            version = FileUtils.defaultVersion;
            catalogId = null;
            counter = 0;
            simsi = null;
            stoken = null;
        }
        requestBookContent();
    }

    private void requestDownloadPurchase()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        // No chapter with charge mode "2" or "3" takes the whole-content path: chapter "-1" and
        // count -1. Anything else keeps chapterId and uses count 1.
        if (null == chapterId && null != chargeMode
                && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
        {
            if (LoginModel.getInstance().getLoginType() == 2)
            {
                productId = productInfo.getProductId();
                chapterId = "-1";
                fascicleId = null;
                count = -1;
                counter = ++PhoneStateManager.sessionCounter;
                simsi = PhoneStateManager.getInstance(context).getImsiDigest();
                stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
            }
            else
            {
                productId = productInfo.getProductId();
                chapterId = "-1";

                fascicleId = null;
                count = -1;
                counter = 0;
                simsi = null;
                stoken = null;
            }
        }
        else
        {
            if (LoginModel.getInstance().getLoginType() == 2)
            {
                productId = productInfo.getProductId();
                fascicleId = null;
                count = 1;
                counter = ++PhoneStateManager.sessionCounter;
                simsi = PhoneStateManager.getInstance(context).getImsiDigest();
                stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
            }
            else
            {
                productId = productInfo.getProductId();
                fascicleId = null;
                count = 1;
                counter = 0;
                simsi = null;
                stoken = null;
            }
        }
        // For downloadType "5", requestListeningBook draws a fresh session counter, so in that
        // path the value set above is replaced and sessionCounter advances twice.
        if (downloadType.equals("5"))
        {
            requestListeningBook();
        }
        else
        {
            requestPaymentInfo();
        }
    }

    /**
     * 批量(订阅/下载)
     */
    final void requestBatchDownload()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }

        // Pay type 0 sets result 2 up front, before any reply, then sends the batch request. Pay
        // type 1 opens the payment page. Any other value sends nothing.
        if (productInfo.getBatchPayType() == 0)
        {
            setResult(2, resultIntent);
            if (LoginModel.getInstance().getLoginType() == 2)
            {
                count = -1;
                counter = ++PhoneStateManager.sessionCounter;
                simsi = PhoneStateManager.getInstance(context).getImsiDigest();
                stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(context).getDecryptedPhone(), counter);
            }
            else
            {
                count = -1;
                counter = 0;
                simsi = null;
                stoken = null;
            }

            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentId);
            bundle.putInt("count", count);
            bundle.putInt("counter", counter);
            bundle.putString("simsi", simsi);
            bundle.putString("stoken", stoken);
            bundle.putString("verifyCode", null);
            HashMap<String, String> hesders = new HashMap<String, String>();
            hesders.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
            bundle.putSerializable("hesders", hesders);
            // Only contentId, count, the session values and the header go out. batchPresenter
            // reports to callbackHandler.
            batchPresenter.sendRequest(bundle);
        }
        else if (productInfo.getBatchPayType() == 1)
        {
            openPaymentWeb();
        }
    }

    /**
     * 书券不足dialog
     */
    private void showBooktokenDialog()
    {
        // Shown for result "2053". Every caller sets result 3 just before it. The dialog is built
        // on the static instance, which is the current activity while it is alive.
        DialogBuilder dialog = new DialogBuilder(instance, 0, 2);
        dialog.setMessage(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
                .setPositiveButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                        new DismissAndRefreshClickListener(this, dialog))
                .setNegativeButton(R.string.boutique_reserve_cancel, new DismissDialogClickListener(this, dialog));

        dialog.show();
    }

    /**
     * 打开支付链接
     */
    final void openPaymentWeb()
    {
        // Like startBindPayment, it uses request code 0. The page's result code decides what
        // onActivityResult does next.
        Intent intent = new Intent(this, BSView.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        intent.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
        startActivityForResult(intent, 0);
    }

    com.obletec.bplusc.login.LoginTask loginListener = new FascicleSubscribeTask(this);

    com.obletec.bplusc.login.LoginTask reLoginListener = new BatchDownloadTask(this);

    /**
     * Passed to LoginHelper.login when a request-12 reply returns "9009".
     */
    public com.obletec.bplusc.login.LoginTask loginCallback = new ProductInfoTask(this);

    public Button setButtonMarginAndWidth(Button button, int marginLeft, int width)
    {
        // The cast requires the button's parent to be a LinearLayout. Only the left margin is set
        // and the other three become 0. The width is written into the same params after
        // setLayoutParams, and the same button is returned so callers can assign it back.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        button.setLayoutParams(layoutParams);
        button.getLayoutParams().width = width;
        return button;
    }

    public void onOrderResult(String result, int what, Bundle bundle)
    {
        if (progressDialog != null && progressDialog.isShowing() == true)
        {
            progressDialog.dismiss();
        }

        // Counted before the null check. A null bundle still advances resultCount, but nobody is
        // notified and no result is set.
        resultCount++;
        if (bundle == null)
        {
            return;
        }

        if (result != null && result.equalsIgnoreCase("2053")) // 书券不足
        {
            setResult(3);
            showBooktokenDialog();
        }
        else
        {
            setResult(2, resultIntent);

            // For "0" or "2017", the first result after a render (resultCount 1) keeps the screen
            // open and the second (resultCount 2) closes it. Every other code closes at once.
            // Result 2 is set in all of these cases.
            if (result.equalsIgnoreCase("0") || result.equalsIgnoreCase("2017"))
            {
                if (resultCount < 2)
                {
                    notifyReaderWithBundle(result, what, bundle);
                }
                else
                {
                    notifyReaderWithBundle(result, what, bundle);
                    finish();
                }
            }
            else
            {
                notifyReaderWithBundle(result, what, bundle);
                finish();
            }
        }
    }

    public boolean onRequestResult(String result, int what, Object response)
    {
        // what is the request code. Successful 12 and 77 replies carry a ProductInfo and
        // re-render. Replies 8, 9, 11 and 82 are forwarded to the reader. The method returns false
        // only when a 12 or 77 reply has a null result.
        com.obletec.bplusc.util.LogUtil.info("ChapterProductInfo", "request = " + what + ",status = " + result);
        boolean isShowing;
        if (progressDialog != null && progressDialog.isShowing() == true)
        {
            progressDialog.dismiss();
        }
        switch (what)
        {
            case 12:

                if (result == null)
                {
                    // A null result shows the non-retry error dialog, sets result 3 and closes.
                    new com.obletec.bplusc.layout.ErrorDialog(this).show(false);
                    setResult(3);
                    finish();
                    return false;
                }
                else if (result != null
                        && (result.equalsIgnoreCase("-1")
                                || result.equalsIgnoreCase("7071")
                                || result.equalsIgnoreCase("9002") || result
                                .equalsIgnoreCase("9003")))
                {
                    // Codes -1, 7071, 9002 and 9003 offer a retry through
                    // ProductInfoRetryCallback, unless an ErrorDialog is already showing.
                    isShowing = com.obletec.bplusc.layout.ErrorDialog.isShowing(this);
                    if (!isShowing)
                    {
                        new com.obletec.bplusc.layout.ErrorDialog(this).show(true, result,
                                new ProductInfoRetryCallback(this));
                    }
                }
                else if (result != null && "9009".equals(result))
                {
                    com.obletec.bplusc.login.LoginHelper.login(this, loginCallback);
                }
                else if (result.equals("-2"))
                {
                    // -2 shows the same mapped message that onActivityResult uses when no network
                    // is available, then closes with result 3.
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    setResult(3);
                    finish();
                }
                else
                {
                    if (result.equalsIgnoreCase("0"))
                    {
                        try
                        {
                            // On "0" the response becomes the new productInfo and the screen is
                            // rebuilt. resultCount restarts, so the next order result counts as
                            // the first. A failed cast is only logged, leaving the previous info
                            // and views in place.
                            productInfo = (ProductInfo) response;
                            renderProductViews();
                            resultCount = 0;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Other codes show their mapped message only when it is non-blank and not
                        // the text "null", then close with result 3.
                        String desc = ErrorMessages.getMessage(result);
                        if ((desc != null) && (!"".equals(desc.trim()))
                                && (!"null".equalsIgnoreCase(desc)))
                        {
                            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                        }
                        setResult(3);
                        finish();
                    }
                }
                break;
            case 8:
                // Replies 8, 9, 11 and 82 are handled alike. "2053" keeps the screen open with
                // result 3 and the dialog. Anything else goes to notifyReaderWithDoc, which sets
                // result 2 and finishes.
                if (result != null && result.equalsIgnoreCase("2053")) // 书券不足
                {
                    setResult(3);
                    showBooktokenDialog();
                }
                else
                {
                    notifyReaderWithDoc(result, what, response);
                }
                break;
            case 9:
                if (result != null && result.equalsIgnoreCase("2053")) // 书券不足
                {
                    setResult(3);
                    showBooktokenDialog();
                }
                else
                {
                    notifyReaderWithDoc(result, what, response);
                }
                break;
            case 11:
                if (result != null && result.equalsIgnoreCase("2053")) // 书券不足
                {
                    setResult(3);
                    showBooktokenDialog();
                }
                else
                {
                    notifyReaderWithDoc(result, what, response);
                }
                break;
            case 77:
                // Handled like request 12, except that success is "2016" and retries use
                // DownloadRetryCallback. There is no login branch, so "9009" falls to the
                // message-and-close path.
                if (result == null)
                {
                    new com.obletec.bplusc.layout.ErrorDialog(this).show(false);
                    setResult(3);
                    finish();
                    return false;
                }
                else if (result != null
                        && (result.equalsIgnoreCase("-1")
                                || result.equalsIgnoreCase("7071")
                                || result.equalsIgnoreCase("9002") || result
                                .equalsIgnoreCase("9003")))
                {
                    isShowing = com.obletec.bplusc.layout.ErrorDialog.isShowing(this);
                    if (!isShowing)
                    {
                        new com.obletec.bplusc.layout.ErrorDialog(this).show(true, result,
                                new DownloadRetryCallback(this));
                    }
                }
                else if (result.equals("-2"))
                {
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    setResult(3);
                    finish();
                }
                else
                {
                    if (result.equalsIgnoreCase("2016"))
                    {
                        try
                        {
                            productInfo = (ProductInfo) response;
                            renderProductViews();
                            resultCount = 0;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        String desc = ErrorMessages.getMessage(result);
                        if ((desc != null) && (!"".equals(desc.trim()))
                                && (!"null".equalsIgnoreCase(desc)))
                        {
                            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                        }
                        setResult(3);
                        finish();
                    }
                }
                break;
            case 82:
                if (result != null && result.equalsIgnoreCase("2053")) // 书券不足
                {
                    setResult(3);
                    showBooktokenDialog();
                }
                else
                {
                    notifyReaderWithDoc(result, what, response);
                }
                break;
            default:
                break;
        }
        // true for every other reply, including unknown request codes that are ignored.
        return true;
    }

    public void requestBookContent()
    {
        // Takes no arguments and reads the fields set by its caller (parameters, version,
        // chapterId, catalogId and the session values), so those must be set first. It is the only
        // request sent through detailPresenter.
        if (progressDialog != null && progressDialog.isShowing() == false)
            progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("parameters", parameters);
        bundle.putString("version", version);
        bundle.putString("versionCartoon", comicVersion);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);
        HashMap<String, String> hesders = new HashMap<String, String>();
        hesders.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", hesders);
        detailPresenter.sendRequest(bundle);
    }

    public void requestPromotion()
    {
        // Reuses the latest counter, simsi and stoken without drawing a new counter. It also sends
        // the catalogId and promotionType fields as they stand.
        if (progressDialog != null && progressDialog.isShowing() == false)
            progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putString("catalogId", this.catalogId);
        bundle.putInt("counter", this.counter);
        bundle.putString("simsi", this.simsi);
        bundle.putString("stoken", this.stoken);
        bundle.putString("promotionType", promotionType);
        HashMap<String, String> hesders = new HashMap<String, String>();
        hesders.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", hesders);
        promotionPresenter.sendRequest(bundle);
    }

    public void requestPaymentInfo()
    {
        if (progressDialog != null && progressDialog.isShowing() == false)
            progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putString("productId", this.productId);
        bundle.putString("contentId", contentId);
        // A non-empty fascicleId orders that issue with a null chapter. Otherwise chapterId is
        // sent, or "-1" when it is null. For example, fascicleId null with chapterId null sends
        // chapter "-1".
        if (fascicleId != null && fascicleId.isEmpty() == false)
        {
            // 多期
            bundle.putString("chapterId", null);
            bundle.putString("fascicleId", fascicleId);
        }
        else
        {
            // 非多期
            if (chapterId != null)
            {
                bundle.putString("chapterId", chapterId);
            }
            else
            {
                bundle.putString("chapterId", "-1");
            }
        }
        bundle.putString("catalogId", catalogId);
        bundle.putInt("count", count);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);
        HashMap<String, String> hesders = new HashMap<String, String>();
        hesders.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", hesders);
        paymentPresenter.sendRequest(bundle);
    }

    public void requestChapterInfo()
    {
        // Sent after a bind or payment activity returns result 2 or 5. It carries only the content
        // and chapter ids and the header, with no session values.
        if (progressDialog != null && progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }
        Bundle bundle = new Bundle();

        bundle.putString("contentId", contentId);
        if (null == chapterId && null != chargeMode
                && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
        {
            bundle.putString("chapterId", "-1");
        }
        else
        {
            bundle.putString("chapterId", chapterId);
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", headers);
        chapterPresenter.sendRequest(bundle);
    }

    public String getProductTitle()
    {
        // Requires productInfo to be non-null.
        return productInfo.getProductName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Switches on the child's result code, not the request code, because both children are
        // started with 0. 1 and 3 report 3 but keep this screen open. 2 and 5 continue the
        // purchase. 13 is passed on and closes the screen.
        switch (resultCode)
        {
            case 1:
            case 3:
                if (progressDialog != null && progressDialog.isShowing() == true)
                {
                    progressDialog.dismiss();
                }
                setResult(3);
                break;
            case 2:
            case 5:
                if (progressDialog != null && progressDialog.isShowing() == false)
                {
                    progressDialog.show();
                }

                // No network at all ends with the -2 message and result 3. A network that exists
                // but is not usable shows the retry dialog instead.
                if (!NetStateManager.isNetworkAvailable())
                {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    setResult(3);
                    finish();
                    break;
                }

                if (!PhoneStateManager.isWifiOrMobileUsable())
                {
                    // 网络状态不好
                    if (requestType == 82)
                    {// 批量下载
                        // The batch case returns here and so skips super.onActivityResult; the
                        // other case breaks and still reaches it.
                        showDisconnectDialog("requestIsBatchFascicleDownload");
                        return;
                    }
                    showDisconnectDialog("requestIsGetContentProductInfo");
                    break;
                }

                // For requestType 77, a download request is sent for a DownloadData holding just
                // this contentId. It goes through a DownloadPresenter that reports to
                // callbackHandler, and the method returns without calling super.
                if (requestType == 77)
                {
                    downloadData = new DownloadData();

                    downloadData.contentId = contentId;
                    DownloadPresenter downloadPresenter = new DownloadPresenter(context,
                            callbackHandler);
                    Bundle bundle = new Bundle();
                    DownloadData dataCloned = null;
                    try
                    {
                        dataCloned = (DownloadData) downloadData.clone();
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace();
                    }

                    bundle.putString("contentId", dataCloned.contentId);
                    bundle.putSerializable("downloadData", dataCloned);
                    downloadPresenter.sendRequest(bundle);
                    return;
                }
                // Every other request type fetches chapter info again through requestChapterInfo.
                requestChapterInfo();
                break;
            case 13:
                setResult(13);
                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, so the title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chapter_main_page);

        ScrollView scrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);

        // Keeps one live instance: an earlier activity is finished before this one takes its
        // place.
        if (instance != null && instance != this)
        {
            instance.finish();
            instance = null;
        }

        context = this;
        instance = this;
        // Result 1 stands until a later step replaces it; pressing back also sets it.
        setResult(1);

        TextView textView  = (TextView) findViewById(R.id.secondary_title_text);
        textView.setText(this.getString(R.string.chapter_product_info_title));
        Button button  = (Button) findViewById(R.id.secondary_title_back_button);
        button.setOnClickListener(new CloseClickListener(this));

        contentLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDialog = new com.obletec.bplusc.app.LoadingDialog(this, false);
        progressDialog.setMessage(this.getString(R.string.boutique_reserve_progress_info));
        progressDialog.setCancelable(true);

        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        catalogId = intent.getStringExtra("CATALOG_ID_TAG");
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");

        fetchRemaining = intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
        // 增加额外参数
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        // Night mode darkens the scroll view and the content layout, but only for content types
        // "1" and "3".
        if ((null != contentType && contentType.equalsIgnoreCase("1")
                || contentType.equalsIgnoreCase("3"))
                && AppConfig.isNightMode())
        {
            scrollView.setBackgroundColor(0xff111111);
            contentLayout.setBackgroundColor(0xff111111);
        }
        // downloadType is read only for content type "4" and stays null otherwise.
        if (contentType.equals("4"))
            downloadType = intent.getStringExtra("downloadType");

        bookName = intent.getStringExtra("BOOKNAME_TAG");
        requestType = intent.getIntExtra("REQUEST_TAG", -1);
        com.obletec.bplusc.util.LogUtil.info("ChapterProductInfo", "mRequest = " + requestType);

        parameters = intent.getStringExtra("REQUEST_PARAMETER_TAG");
        pageOrder = intent.getIntExtra("MORE_THAN_ONEPAGE", 0);
        com.obletec.bplusc.util.LogUtil.debug("BookReader", "4384.....mAutoSubsPageOrder=" + pageOrder);

        firstChapterNum = intent.getIntExtra("CHAPTER_FIRST_NUM_TAG", 0);
        // For example, CHAPTER_FIRST_NUM_TAG 7 with no REQUEST_PARAMETER_TAG gives "7,1".
        if (parameters == null)
        {
            // firstChapterNum is read from CHAPTER_FIRST_NUM_TAG above, so the default starts at
            // that chapter number.
            parameters = String.valueOf(firstChapterNum) + "," + "1";
        }

        pageId = intent.getStringExtra("PAGE_ID_TAG");
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
        firstChapterNum = intent.getIntExtra("CHAPTER_FIRST_NUM_TAG", 0);
        // The product info arrives with the Intent, so the first render needs no network request.
        productInfo = (ProductInfo) intent.getSerializableExtra("CONTENT_PRODUCT_INFO");

        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
        contentName = intent.getStringExtra("contentName");

        authorName = intent.getStringExtra("authorName");
        chapterName = intent.getStringExtra("chapterName");
        initState = 1;
        // finish only schedules closing, so the setup below still runs when REQUEST_TAG was
        // missing.
        if (-1 == requestType)
        {
            finish();
        }

        // Every presenter except detailPresenter reports to callbackHandler. callbackHandler is a
        // field initializer and already exists here, even though it is declared last.
        paymentPresenter = new PaymentPresenter(context, callbackHandler);
        detailPresenter = new ProductDetailPresenter(context, detailHandler);
        readerPresenter = new ReaderContentPresenter(context, callbackHandler);
        promotionPresenter = new com.obletec.bplusc.presenter.SubscribeCatalogPresenter(context,
                callbackHandler);
        chapterPresenter = new ChapterInfo2Presenter(context, callbackHandler);
        batchPresenter = new com.obletec.bplusc.presenter.BatchDownloadPresenter(context, callbackHandler);

        // resultIntent is filled before rendering, so it holds the price before any button can be
        // pressed.
        initProductIntent();
        renderProductViews();
    }

    @Override
    public void onDestroy()
    {
        // A dialog still showing is dismissed before the window goes away, which avoids a
        // leaked-window error. instance is cleared only while it still refers to this activity.
        super.onDestroy();
        this.initState = 0;
        this.pageId = null;
        this.blockId = null;
        if (this.progressDialog != null && this.progressDialog.isShowing() == true)
        {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        if (instance == this)
        {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back reports result 1 and falls through to the default handling, which closes the
        // activity. Menu is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(1);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The shared reply handler for the payment, reader, promotion, chapter-info, batch and
     * download presenters.
     */
    public Handler callbackHandler = new ProductInfoHandler(this);

}
