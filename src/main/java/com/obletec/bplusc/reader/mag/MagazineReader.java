package com.obletec.bplusc.reader.mag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.manager.MonthlyTicketManager;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthlyTicketResult;
import com.obletec.bplusc.reader.TicketDialogCallback;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The magazine reader: reads the issue CONTENT_ID_TAG (BOOKNAME_TAG, BIG_LOGO_TAG) from the store,
 * one article (chapter) at a time from the CHAPTER_NUM_TAG-th on, with previous and next. An
 * article not bought opens the order page with its offer; the order page hands back its order and
 * month-ticket results.
 */
public class MagazineReader extends CMActivity {
    private static MagazineReader instance;

    String contentId;

    String bookName;

    String bigLogo;

    /** The article shown, from 1. */
    int chapterNum;

    /** The articles: {chapterId, chapterName}. */
    final ArrayList<String[]> chapters = new ArrayList<String[]>();

    ProductInfo productInfo;

    private TextView chapterTitle;

    private TextView chapterText;

    private TextView counter;

    private ChapterListPresenter listPresenter;

    private ChapterInfoPresenter chapterPresenter;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.what == 67) {
                onChapterList(String.valueOf(msg.arg1), (ResponseData) msg.obj);
            } else if (msg.what == 2) {
                onChapter(String.valueOf(msg.arg1), msg.what, msg.obj);
            }
        }
    };

    public static MagazineReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
        chapterNum = Math.max(1, intent.getIntExtra("CHAPTER_NUM_TAG", 1));
        setContentView(R.layout.common_simple_page_layout);
        ((TextView) findViewById(R.id.secondary_title_text)).setText(bookName);
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
        findViewById(R.id.secondary_title_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(createPage());
        listPresenter = new ChapterListPresenter(this, handler);
        chapterPresenter = new ChapterInfoPresenter(this, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", 1);
        bundle.putInt("count", 100);
        listPresenter.sendRequest(bundle);
    }

    private View createPage() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout article = new LinearLayout(this);
        article.setOrientation(LinearLayout.VERTICAL);
        article.setPadding(24, 24, 24, 24);
        chapterTitle = new TextView(this);
        chapterTitle.setTextSize(20);
        chapterText = new TextView(this);
        chapterText.setTextSize(16);
        article.addView(chapterTitle);
        article.addView(chapterText);
        scroll.addView(article);
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View bar = getLayoutInflater().inflate(R.layout.page_bar, page, false);
        bar.findViewById(R.id.page_bar_prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showChapter(chapterNum - 1);
            }
        });
        counter = (TextView) bar.findViewById(R.id.page_bar_counter);
        bar.findViewById(R.id.page_bar_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showChapter(chapterNum + 1);
            }
        });
        page.addView(bar);
        return page;
    }

    private void onChapterList(String result, ResponseData doc) {
        if (!"0".equals(result) || doc == null) {
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        chapters.clear();
        for (ResponseElement e : doc.getElements("Response.GetChapterListRsp.ChapterList.ChapterInfo")) {
            chapters.add(new String[] {ContentDocParser.text(e, "chapterId"), ContentDocParser.text(e, "chapterName")});
        }
        if (chapters.isEmpty()) {
            Toast.makeText(this, R.string.format_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showChapter(chapterNum);
    }

    /** Asks for the article at num, kept within the issue. */
    void showChapter(int num) {
        if (chapters.isEmpty()) {
            return;
        }
        chapterNum = Math.max(1, Math.min(chapters.size(), num));
        counter.setText(chapterNum + " / " + chapters.size());
        chapterTitle.setText(chapters.get(chapterNum - 1)[1]);
        chapterText.setText("");
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapters.get(chapterNum - 1)[0]);
        chapterPresenter.sendRequest(bundle);
    }

    private void onChapter(String result, int what, Object response) {
        if ("0".equals(result) && response instanceof ResponseData) {
            ArrayList<ResponseElement> info = ((ResponseData) response)
                    .getElements("Response.GetChapterInfoRsp.ChapterInfo");
            if (!info.isEmpty()) {
                chapterTitle.setText(ContentDocParser.text(info.get(0), "chapterName"));
                chapterText.setText(ContentDocParser.text(info.get(0), "content"));
                return;
            }
            Toast.makeText(this, R.string.format_error, Toast.LENGTH_SHORT).show();
        } else if ("2016".equals(result)) {
            Bundle data = new Bundle();
            data.putBoolean("isXML", true);
            handleOrderResult(result, what, data, response);
        } else {
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The article's offer (an XML reply, the offer read from it) opens the order page; the order
     * page's own result (no XML) reads the article again once it is bought.
     */
    public void handleOrderResult(String result, int what, Bundle data, Object response) {
        if (data != null && data.getBoolean("isXML")) {
            if (!(response instanceof ProductInfo)) {
                Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            productInfo = (ProductInfo) response;
            Intent orderIntent = new Intent(this, ChapterProductInfo.class);
            orderIntent.putExtra("CONTENT_ID_TAG", contentId);
            orderIntent.putExtra("CHAPTER_ID_TAG", chapters.get(chapterNum - 1)[0]);
            orderIntent.putExtra("CONTENT_TYPE_TAG", "3");
            orderIntent.putExtra("REQUEST_TAG", 2);
            orderIntent.putExtra("CHARGEMODE", productInfo.getChargeMode());
            orderIntent.putExtra("CHAPTER_FIRST_NUM_TAG", 0);
            orderIntent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
            orderIntent.putExtra("BOOKNAME_TAG", bookName);
            orderIntent.putExtra("BIG_LOGO_TAG", bigLogo);
            startActivityForResult(orderIntent, 0);
        } else if ("0".equals(result) || "2017".equals(result)) {
            showChapter(chapterNum);
        }
    }

    /**
     * An order or month-ticket reply: 0 a vote counted, 7107 a month ticket to buy first (its
     * dialog opens), anything else the server's answer shown.
     */
    public void handleTicketResult(String result, int what, ResponseData response) {
        switch (StringUtils.toInt(result)) {
            case 0:
                if (MonthlyTicketManager.getInstance().parseSubmitResult(response) != null) {
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                }
                break;
            case 7107:
                final MonthlyTicketResult ticket = MonthlyTicketManager.getInstance().parseOrderResult(response);
                if (ticket == null) {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    break;
                }
                final MonthTicketDialog dialog = new MonthTicketDialog(this);
                dialog.setOnConfirmListener(new TicketDialogCallback() {
                    public void onConfirm() {
                        Intent intent = new Intent(MagazineReader.this, BuyMonthticket.class);
                        intent.putExtra("CONTENT_ID_TAG", contentId);
                        intent.putExtra("TICKETCODE", ticket.getTicketName());
                        intent.putExtra("PRICEDESC", ticket.getTicketPrice());
                        startActivityForResult(intent, 527);
                        dialog.dismiss();
                    }

                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setTipText(getString(R.string.need_buy_month_ticket).replace("$", String.valueOf(bookName)));
                dialog.show();
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As the comic reader: the order page left (1) or failed (3) leaves the reader too.
        if (requestCode == 0 && (resultCode == 1 || resultCode == 3)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
