/*
 * Draws a download overlay over the ImageView's own content: a translucent dark band over part of
 * the height, plus two centred white text lines. setProgress stores a fraction and two strings and
 * calls postInvalidate, so it may be called off the UI thread. onDraw rebuilds the one-pixel-high
 * stripe bitmap and the text baselines when the size changes, then draws the stripe once for each
 * covered row.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsavio.client.R;

/**
 * 绘制下载进度条的view
 */
public class LocalDownloadProgressView extends ImageView {
    private float progress;

    private int width;

    private int height;

    /**
     * Height of the stripe bitmap in pixels; each covered row is one stripe draw.
     */
    private final int stripeHeight = 1;

    /**
     * ARGB colour of the band: black with partial alpha, so the cover image shows through.
     */
    private final int stripeColor = 0x66000000;

    private Bitmap stripeBitmap;

    private Paint progressPaint;

    private String valueText;

    private Paint valueTextPaint;

    private Paint stateTextPaint;

    private float valueTextSize;

    private float stateTextSize;

    private float stateTextY;

    private float valueTextY;

    private String stateText;

    private Context context;

    public LocalDownloadProgressView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public LocalDownloadProgressView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.context = context;
        initPaints();
    }

    // create a width*stripHeight size bitmap, filled with stripColor
    private Bitmap createStripe(int width) {
        Bitmap bmp = Bitmap.createBitmap(width, stripeHeight, Bitmap.Config.ARGB_8888);

        // One ARGB value for each pixel of the single row, all set to the stripe colour.
        int[] colors = new int[width * stripeHeight];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = stripeColor;
        }

        bmp.setPixels(colors, 0, width, 0, 0, width, stripeHeight);

        return bmp;
    }

    private void initPaints() {
        valueTextSize = context.getResources().getDimension(R.dimen.download_progress_value_text_textsize);
        stateTextSize = context.getResources().getDimension(R.dimen.download_progress_state_text_textsize);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        valueTextPaint.setTextSize(valueTextSize);
        valueTextPaint.setColor(0xffffffff);
        stateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        stateTextPaint.setTextSize(stateTextSize);
        stateTextPaint.setColor(0xffffffff);
    }

    /**
     * The fraction is expected between 0 and 1; at 1 no rows are covered. Either string may be
     * null, and that line is then skipped.
     */
    public void setProgress(float paramFloat, String valueText, String stateText) {
        progress = paramFloat;
        this.valueText = valueText;
        this.stateText = stateText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);

        // Size and text positions are measured on the first draw and again whenever the view
        // size changes.
        if (stripeBitmap == null || width != getWidth() || height != getHeight()) {
            width = getWidth();
            height = getHeight();
            Paint.FontMetrics fontMetrcs = valueTextPaint.getFontMetrics();
            // The value line sits a dimension above the bottom, and the state line sits one text
            // height plus a second dimension above it.
            valueTextY = height - context.getResources().getDimension(R.dimen.download_progress_value_text_bottom);
            stateTextY = valueTextY - (fontMetrcs.bottom - fontMetrcs.top)
                    - context.getResources().getDimension(R.dimen.download_progress_state_text_bottom);
            stripeBitmap = createStripe(width);
        }

        // 当前进度条高度
        int progressHeight = Math.round(height * (1 - progress));

        // 从上到下开始绘制
        int startY = height - progressHeight;
        // Example: height 100 and progress 0.25 give progressHeight 75 and startY 25, so rows 25
        // to 99 are covered and the top quarter stays clear.
        for (int i = 0; i < progressHeight; i++) {
            paramCanvas.drawBitmap(stripeBitmap, 0, i + startY, progressPaint);
        }

        if (valueText != null) {
            float textWidth = valueTextPaint.measureText(valueText);
            // Centred horizontally on the current measured width.
            paramCanvas.drawText(valueText, (width - textWidth) / 2, valueTextY, valueTextPaint);
        }

        if (stateText != null) {
            float textWidth = stateTextPaint.measureText(stateText);
            // Centred in the same way as the value text, on its own baseline.
            paramCanvas.drawText(stateText, (width - textWidth) / 2, stateTextY, stateTextPaint);
        }
    }
}
