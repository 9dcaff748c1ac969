/*
 * Activity that submits a monthly ticket for one book. It reads the book id, ticket code and price
 * text from its intent, shows them with a buy button, and sends requests through a new
 * MonthlyTicketPresenter each time, handing it the activity's handler. handleResult2 maps a
 * reply's request type and result code to an outcome: an error dialog, a toast, a balance-shortage
 * dialog, a follow-up request, or result 527 and finish on success. A static instance field lets
 * each onCreate finish an earlier live screen, and showProgress and dismissProgress share the
 * single progressDialog field.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.MonthlyTicketPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.manager.MonthlyTicketManager;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

/**
 * 购买月票 
 * 
 */
public class BuyMonthticket extends CMActivity {
    static String TAG = "BuyMonthticket";

    /**
     * Refers to the most recently created screen; onCreate uses it to finish an earlier one, and
     * onDestroy clears it.
     */
    private static BuyMonthticket instance;
    
    /**
     * 1 from onCreate until onDestroy, 0 otherwise.
     */
    private int visibleState = 0;

    /**
     * 书籍ID  
     */
    private String contentId;

    /**
     * 价格描述   
     */
    private String priceDesc;

    /**
     * 购买类型  
     */
    int ticketType = 2;
    
    /**
     * Becomes true only in onActivityResult, for request code 0 with result code 2.
     */
    boolean resultOk = false;
    
    private ErrorDialog paymentDialog;

    /**
     * Holds the last submit or order result parsed in handleResult2.
     */
    private MonthlyTicketResult ticketResult;
    
    /**
     * Holds only the latest dialog from showProgress; dismissProgress closes that one and clears
     * the field.
     */
    private Dialog progressDialog;

    /**
     * 月票编码 
     */
    String ticketCode;

    /**
     * clicklistener
     */
    private View.OnClickListener clickListener = new BuyClickListener(this);
    
    
    /**
     * 登录回调
     */
    LoginTask loginCallback = new MonthlyLoginCallback(this);

    /**
     * Passed to every presenter that requestTicket creates, so all requests share this one
     * handler.
     */
    private Handler handler = new MonthlyTicketHandler(this);

    
    /**
     * Each call builds a new presenter and a bundle holding the current contentId, the request
     * type and the given code. verifyCode and needSubVC are always sent as null. handleResult2
     * calls this with type 2 after an order reply to submit the new code.
     */
    final void requestTicket(int request, String code) {
        AbsPresenter presenter = new MonthlyTicketPresenter(this, handler);
        Bundle data = new Bundle();
        data.putString("contentId", contentId);
        data.putInt("type", request);
        data.putString("ticketCode", code);
        data.putString("verifyCode", null);
        data.putString("needSubVC", null);
        presenter.sendRequest(data);
    }

    /**
     * 初始参数
     */
    private void initData2() {
        Intent intent = getIntent();
        //获取书籍ID
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        // 获取月票编码
        ticketCode = intent.getStringExtra("TICKETCODE");
        Logger.debug("BuyMonthticket", "initData(), mTicketCode = " + ticketCode);
        // A missing or empty code ends the screen, but finish() does not return from onCreate, so
        // priceDesc is still read and initViews still runs before the activity closes.
        if (ticketCode == null || "".equals(ticketCode)){
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            finish();
        }
        priceDesc = intent.getStringExtra("PRICEDESC");
    }

    /**
     * 页面布局
     */
    private void initViews() {
        // 禁止打开书架按钮
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        TextView text = (TextView) findViewById(R.id.secondary_title_text);
        TextView priceInfoView = (TextView) findViewById(R.id.price_info);
        Button button = (Button) findViewById(R.id.buy_monthticket_btn);
        text.setText(R.string.buy_monthticket_title);
        Button backBtn = (Button) findViewById(R.id.secondary_title_back_button);
        // The back button gets its own listener object, while the buy button uses the shared
        // clickListener.
        backBtn.setOnClickListener(new BackButtonListener(this));
        // 设置价格
        priceInfoView.setText(priceDesc);
        // 购买按钮
        button.setText(R.string.buy_monthticket_buy);
        button.setOnClickListener(clickListener);
    }

    private void showCouponDialog() {
        // Shown for result 7114 on request 15. The OK and cancel listeners are both built with
        // this activity and the same builder.
        DialogBuilder builder = new DialogBuilder(this, 0, 2);
        builder.setMessage(R.string.book_coupon_notenough).setPositiveButton(R.string.setting_alert_ok, new CouponPositiveListener(this, builder))
                .setNegativeButton(R.string.setting_alert_cancel, new CouponNegativeListener(this, builder));
        builder.show();
    }

    
    private void dismissProgress() {
        // Safe to call repeatedly: the field is nulled after the first dismiss, so later calls do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    final void showProgress() {
        // Made non-cancelable, so the back key cannot close it and it stays until dismissProgress
        // runs. The 7107 order path in handleResult2 keeps it open while the follow-up request is
        // sent.
        progressDialog = LoadingDialog.createProgressDialog(this, "", getString(R.string.boutique_reserve_progress_info), true, true, false);
        progressDialog.setCancelable(false);
    }

    /***
     * 处理购买逻辑
     */
    public boolean handleResult2(String resultCode, int request, ResponseData data) {
        // Request 0 is accepted without looking at the code.
        if (request == 0) {
            return true;
        }
        // A null code skips every branch and reaches return true, leaving any progress dialog
        // open.
        if (resultCode != null) {
            // -1 and 7071 are handled the same way for any request type. The isShowing check keeps
            // a second error dialog from stacking on one already shown.
            if (resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071")) {
                dismissProgress();
                if (!ErrorDialog.isShowing(this)) {
                    new ErrorDialog(this).show(true, resultCode, new RechargeResultCallback(this));
                }
            } else if (resultCode != null && resultCode.equals("-2")) {
                dismissProgress();
                Toast.makeText(this, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
                finish();
            } else if (request == 15) {
                if (resultCode != null && resultCode.equalsIgnoreCase("7114")) {
                    // 提示余额不足
                    dismissProgress();
                    showCouponDialog();
                } else if (resultCode != null && resultCode.equalsIgnoreCase("0")) {
                    dismissProgress();
                    try {
                        if (data == null) {
                            dismissProgress();
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        } else {
                            // parseSubmitResult turns the reply into a MonthlyTicketResult, and a
                            // null result is treated like a network error.
                            ticketResult = MonthlyTicketManager.getInstance().parseSubmitResult(data);
                            if (ticketResult == null) {
                                dismissProgress();
                                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            } else {
                                Logger.debug("BuyMonthticket",
                                        "handleResult(int request),getContentId = " + ticketResult.getContentId());
                                Logger
                                        .debug("BuyMonthticket",
                                                "handleResult(int request),getMonthlyTicketValue = "
                                                        + ticketResult.getMonthlyTicketValue());
                                Logger.debug("BuyMonthticket",
                                        "handleResult(int request),getRankValue = " + ticketResult.getRankValue());
                                // 弹出购买成功提示信息
                                Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                                // 527 is the result code the calling screen receives when the
                                // ticket is submitted.
                                setResult(527);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or logging ends here and shows
                        // ErrorDialog.show(false) instead of a toast.
                        paymentDialog = new ErrorDialog(this);
                        paymentDialog.show(false);
                        e.printStackTrace();
                        dismissProgress();
                    }
                } else if (resultCode != null && resultCode.equalsIgnoreCase("7107")) {
                    try {
                        if (data == null) {
                            dismissProgress();
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        } else {
                            // An order reply supplies a new ticket code that replaces ticketCode
                            // and is submitted at once with type 2. For example, request 15
                            // returning 7107 leads to requestTicket(2, newCode).
                            ticketResult = MonthlyTicketManager.getInstance().parseOrderResult(data);
                            if (ticketResult == null) {
                                dismissProgress();
                                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            } else {
                                if (ticketResult != null) {
                                    ticketCode = ticketResult.getTicketCode();
                                    requestTicket(2, ticketCode);
                                }
                            }
                        }
                    } catch (Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                } else if (resultCode != null && !resultCode.equalsIgnoreCase("0")) {
                    dismissProgress();
                    Toast.makeText(this, ErrorMessages.getMessage(resultCode), Toast.LENGTH_LONG).show();
                    if (resultCode.equalsIgnoreCase("7111") || resultCode.equalsIgnoreCase("2049")) {
                        finish();
                    }
                }
            }
        }
        // Always true, whichever branch ran.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == 2) {
            resultOk = true;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // setContentView. FEATURE_NO_TITLE removes the system title bar, and the layout supplies
        // its own title views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_monthticket);
        // An earlier screen still held in the static field is finished, so only this one remains
        // registered.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        visibleState = 1;
        // initData2 must run before initViews, because initViews displays priceDesc.
        initData2();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibleState = 0;
        instance = null;
    }
}
