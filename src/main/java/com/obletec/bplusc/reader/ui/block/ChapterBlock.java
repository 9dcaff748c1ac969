/*
 * Builds a volume header and one clickable row per ChapterItem, keeping the book's details so a
 * tapped row can be turned into a full set of reader extras. createView lays out the header and
 * the empty row container, which the constructor then fills. setFascicleId and setBookInfo add
 * details that arrive later, and setCurrentChapterId recolours the rows. A click works only when
 * the block's context implements ReaderCallbacks, which receives the intent after its chapter list
 * is closed.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ReaderCallbacks;
import com.obletec.bplusc.view.BaseSearchView;

import java.util.ArrayList;

/**
 * One volume of a chapter list: its name and its chapters. Tapping a chapter hands it to the
 * reader that hosts the list, as the reader's new extras, and closes the list.
 */
public class ChapterBlock extends BaseSearchView implements View.OnClickListener {
    /**
     * Set when the block is shown in a reader's chapter list.
     */
    public boolean showInChapterList;
    public RelativeLayout titleLayout;
    private TextView titleText;
    private LinearLayout rows;
    private final Context context;
    private final String bookName;
    private final String contentId;
    private final boolean isOnline;
    private final boolean downloadFlag;
    private final String contentType;
    /**
     * Not final, because setBookInfo may replace it with a newer logo.
     */
    private String bigLogoUrl;
    private final boolean comeFromOffline;
    private final String pageId;
    private final String blockId;
    /**
     * These three start null and are filled only through setFascicleId and setBookInfo; a click
     * before then sends null extras for them.
     */
    private String fascicleId;
    private String authorName;
    private String chargeMode;

    public ChapterBlock(Context context, String bookName, String title, ArrayList chapters,
            String contentId, boolean isLandscape, boolean isOnline, boolean fromIntent,
            boolean downloadFlag, String contentType, String bigLogoUrl, boolean comeFromOffline,
            String pageId, String blockId, float height, float screenWidth, boolean highlighted,
            String tag) {
        super(context, title, false, tag);
        this.context = context;
        this.bookName = bookName;
        this.contentId = contentId;
        this.isOnline = isOnline;
        this.downloadFlag = downloadFlag;
        this.contentType = contentType;
        this.bigLogoUrl = bigLogoUrl;
        this.comeFromOffline = comeFromOffline;
        this.pageId = pageId;
        this.blockId = blockId;
        // titleText and rows come from createView and must exist by now, because the constructor
        // uses them right after super returns.
        titleText.setText(title);
        // 12 dp in pixels: at density 2.0 this gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (Object item : chapters) {
            // Every entry must be a ChapterItem, or the cast throws.
            ChapterItem chapter = (ChapterItem) item;
            TextView row = new TextView(context);
            row.setText(chapter.getChapterName());
            row.setPadding(padding, padding, padding, padding);
            // The row's tag holds its chapter, which setCurrentChapterId and onClick read back.
            row.setTag(chapter);
            row.setOnClickListener(this);
            rows.addView(row);
        }
    }

    @Override
    protected void createView() {
        // Uses hostContext because the context field is assigned only after the super constructor
        // returns.
        Context context = hostContext;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new RelativeLayout(context);
        titleLayout.setBackgroundColor(0xffdadada);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setPadding((int) (12 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        titleLayout.addView(titleText, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (36 * context.getResources().getDisplayMetrics().density)));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rows);
        contentView = layout;
    }

    public void setFascicleId(String fascicleId) {
        this.fascicleId = fascicleId;
    }

    public void setBookInfo(String contentName, String authorName, String bigLogoUrl, String chargeMode) {
        this.authorName = authorName;
        this.chargeMode = chargeMode;
        // A null logo keeps the one already held.
        if (bigLogoUrl != null) {
            this.bigLogoUrl = bigLogoUrl;
        }
    }

    /**
     * Marks the chapter being read.
     */
    public void setCurrentChapterId(String chapterId) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // A null id marks no row; for id "c7", only the row whose chapter id equals "c7" turns
            // blue and all the others grey.
            boolean current = chapterId != null && chapterId.equals(((ChapterItem) row.getTag()).getChapterId());
            row.setTextColor(current ? 0xff1565c0 : Color.GRAY);
        }
    }

    @Override
    public void release() {
        // Drops the chapter rows; the header remains.
        rows.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Without ReaderCallbacks on the context, taps do nothing.
        if (!(context instanceof ReaderCallbacks)) {
            return;
        }
        ChapterItem chapter = (ChapterItem) v.getTag();
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapter.getChapterId());
        intent.putExtra("CHAPTER_NAME_TAG", chapter.getChapterName());
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("CONTENT_TYPE_TAG", contentType);
        intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
        intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
        intent.putExtra("isonline", isOnline);
        intent.putExtra("FASCICLE_ID_TAG", fascicleId);
        intent.putExtra("CHARGEMODE", chargeMode);
        intent.putExtra("AUTHORNAME", authorName);
        // The list is closed before the reader gets the chosen chapter.
        ReaderCallbacks reader = (ReaderCallbacks) context;
        reader.closeChapterList();
        reader.onChapterSelected(intent);
    }
}
