/*
 * Keeps an ordered list of page sources and shows one decoded page at a time: load sets the start
 * page and path, then refresh rebuilds the list from a folder listing or the zip's entries plus
 * any downloaded files, and showPage decodes the current entry into the single bitmap that onDraw
 * scales by read mode. Every page turn goes through gotoPage, whether it comes from nextPage,
 * prevPage, the volume keys or the auto-play Runnable. Past the last page, nextPage asks the
 * reader for chapter info instead. The zip stays open across refreshes of the same path and is
 * closed only when the path changes or release runs. Downloaded files added with addDownloadedFile
 * appear only after the next refresh.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows a comic chapter a page at a time. The pages are the pictures in a zip file (a downloaded
 * chapter) or in a folder where an online chapter's page files arrive, in name order. At the
 * last page, moving on tells the reader that the chapter has ended.
 */
public class ComicView extends View implements Runnable {
    /**
     * Set in onSizeChanged, so it stays 0 until the first layout; onDraw draws nothing while it is
     * 0, and gotoPage uses it as the slide distance.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * 0 while the page is shown whole.
     */
    public int zoomLevel;
    public boolean networkError;
    public boolean waitingForSubscribe;
    /**
     * Set once a page of the chapter is shown.
     */
    public boolean pageLoaded;

    /**
     * Null when the view's context is not a ComicReader; every call on it below is guarded by a
     * null check.
     */
    private final ComicReader reader;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds file paths for folder and downloaded pages, and bare entry names for zip pages;
     * showPage tells them apart by whether a file exists at that path.
     */
    private final ArrayList<String> pages = new ArrayList<String>();
    /**
     * Survives refresh and is merged into pages each time; only clear empties it.
     */
    private final ArrayList<String> downloaded = new ArrayList<String>();
    private String path;
    /**
     * Opened lazily by refresh and reused while the path stays the same.
     */
    private ZipFile zipFile;
    /**
     * The only decoded page; it is recycled before the next page is decoded so that two full pages
     * are never held at once.
     */
    private Bitmap bitmap;
    /**
     * Zero-based index into pages.
     */
    private int currentPage;
    private int readMode;
    private boolean flipMode;
    private boolean volumeControl;
    private int volumeLevel;
    private boolean fullScreen;
    private boolean scrollEnabled = true;
    /**
     * Milliseconds between automatic page turns.
     */
    private int autoPlayInterval = 2000;
    /**
     * Read again in run, so a stop that comes between posts still takes effect.
     */
    private boolean autoPlaying;

    public ComicView(Context context) {
        super(context);
        // Lets the view be built in another context without failing on the cast.
        reader = context instanceof ComicReader ? (ComicReader) context : null;
        // Focus is needed for onKeyDown to receive the volume keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Shows the chapter at path from page part (0 is the first).
     */
    public void load(String path, boolean online, int part, String format) {
        Logger.info("ComicView", "load " + path + " online=" + online + " part=" + part + " format=" + format);
        // This reopens page turns that setScrollEnabled(false) closed, since that block lasts
        // until the next load.
        scrollEnabled = true;
        // Set before refresh, which keeps it unless it is out of range; for example, part 5 of a
        // 3-page chapter falls back to page 0.
        currentPage = part;
        setPath(path);
        refresh(true);
    }

    public void setPath(String path) {
        // The zip is closed only on a real change of path, because refresh opens a new zip only
        // when zipFile is null; without this a new path would keep reading the old archive.
        if (this.path != null && !this.path.equals(path)) {
            closeZip();
        }
        this.path = path;
    }

    /**
     * Reads the chapter's pages again.
     *
     * @param keepPage false goes back to the first page
     */
    public void refresh(boolean keepPage) {
        pages.clear();
        File file = path == null ? null : new File(path);
        if (file != null && file.isDirectory()) {
            String[] names = file.list();
            if (names != null) {
                // Plain string order, so "10.jpg" sorts before "2.jpg"; page files need padded
                // numbers to appear in reading order.
                Arrays.sort(names);
                for (String name : names) {
                    if (isPicture(name)) {
                        pages.add(new File(file, name).getPath());
                    }
                }
            }
        } else if (file != null && file.isFile()) {
            try {
                // A zip already open for this path is reused rather than reopened on each refresh.
                if (zipFile == null) {
                    zipFile = new ZipFile(file);
                }
                ArrayList<String> names = new ArrayList<String>();
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && isPicture(entry.getName())) {
                        names.add(entry.getName());
                    }
                }
                // Entries are sorted the same way as folder names, since the zip's own entry order
                // is not relied on.
                java.util.Collections.sort(names);
                pages.addAll(names);
            } catch (Exception e) {
                // Names are added to pages only after the loop, so a failure part way through adds
                // no zip pages, but downloaded files are still merged below.
                Logger.warn("ComicView", "cannot read " + path + ": " + e);
            }
        }
        // Downloaded paths go after the listed pages, and an exact string match skips one already
        // found in the folder. Both lists build paths with File(parent, name), so the same file
        // gives the same string.
        for (String name : downloaded) {
            if (!pages.contains(name)) {
                pages.add(name);
            }
        }
        // Example: with keepPage true, currentPage 7 and only 5 pages, the view falls back to page
        // 0.
        if (!keepPage || currentPage >= pages.size()) {
            currentPage = 0;
        }
        showPage();
    }

    /**
     * A page file of an online chapter has arrived.
     */
    public void addDownloadedFile(String name) {
        File file = new File(name);
        // A relative name is resolved against the chapter's path, so "p3.jpg" becomes path/p3.jpg.
        if (!file.isAbsolute() && path != null) {
            file = new File(path, name);
        }
        // The page appears only once refresh runs again.
        downloaded.add(file.getPath());
    }

    private static boolean isPicture(String name) {
        // The extension check ignores case, so "P01.JPG" counts as a page.
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp");
    }

    private void showPage() {
        // The old bitmap is freed before decoding, which also means a failed decode leaves the
        // view blank instead of showing the stale page.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // With no pages nothing is decoded, but invalidate still runs and clears the old picture.
        if (currentPage < pages.size()) {
            String page = pages.get(currentPage);
            try {
                // An existing file is decoded directly; otherwise the string is treated as an
                // entry name in the open zip.
                if (new File(page).isFile()) {
                    bitmap = BitmapFactory.decodeFile(page);
                } else if (zipFile != null) {
                    InputStream in = zipFile.getInputStream(zipFile.getEntry(page));
                    // BitmapFactory returns null for data it cannot decode, and onDraw then draws
                    // nothing.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                Logger.warn("ComicView", "cannot show " + page + ": " + e);
            }
            // Runs once per load cycle, even when the decode failed; clear resets pageLoaded so
            // the next chapter triggers it again.
            if (!pageLoaded) {
                pageLoaded = true;
                onFirstPage();
            }
        }
        invalidate();
    }

    /**
     * The chapter can be read: the page shows, loading ends and the reader's taps start counting.
     */
    private void onFirstPage() {
        setVisibility(View.VISIBLE);
        if (reader != null) {
            reader.ismiguShown = true;
            if (reader.loadingDialog != null && reader.loadingDialog.isShowing()) {
                reader.loadingDialog.dismiss();
            }
            reader.showLoading(false);
            reader.setIsFirstCall(true);
            reader.onEnterBackground();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void gotoPage(int page) {
        // Turns are refused while blocked, out of range or onto the same page; for example,
        // prevPage on page 0 asks for -1 and is ignored.
        if (!scrollEnabled || page < 0 || page >= pages.size() || page == currentPage) {
            return;
        }
        int step = page - currentPage;
        currentPage = page;
        showPage();
        if (flipMode) {
            // The view starts one width off to the side and animates back over 200 ms, so a
            // forward turn slides in from the right and a backward turn from the left.
            setTranslationX(step > 0 ? viewWidth : -viewWidth);
            animate().translationX(0F).setDuration(200L).start();
        }
        // The click sounds only when the stored volume is above 0.
        if (volumeLevel > 0) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (reader != null) {
            reader.updateComicControlPanelDisplayedText();
        }
    }

    /**
     * Past the last page the reader is told that the chapter has ended.
     */
    public void nextPage() {
        // Example: with 10 pages, index 8 moves to 9, and index 9 falls through to the
        // end-of-chapter branch.
        if (currentPage < pages.size() - 1) {
            gotoPage(currentPage + 1);
        } else if (scrollEnabled && pageLoaded && reader != null) {
            // Auto-play stops first so that run does not ask for the chapter info again at the
            // next tick.
            stopAutoPlay();
            reader.requestChapterInfo();
        }
    }

    public void prevPage() {
        gotoPage(currentPage - 1);
    }

    public void startAutoPlay() {
        autoPlaying = true;
        // Removing any pending post first keeps a second start from running two timers at double
        // speed.
        removeCallbacks(this);
        postDelayed(this, autoPlayInterval);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (autoPlaying) {
            nextPage();
            // nextPage may have stopped auto-play at the chapter's end, so the flag is checked
            // again before the next post.
            if (autoPlaying) {
                postDelayed(this, autoPlayInterval);
            }
        }
    }

    public void setAutoPlayInterval(int ms) {
        autoPlayInterval = ms;
    }

    /**
     * 0 fits the page in the view, 1 leaves a margin round it, 2 fills the view's width.
     */
    public void setReadMode(int mode) {
        // The new mode is used on the next onDraw, which invalidate schedules.
        readMode = mode;
        invalidate();
    }

    /**
     * Whether a new page slides in.
     */
    public void setFlipMode(boolean flip) {
        flipMode = flip;
    }

    /**
     * Whether the volume keys turn pages.
     */
    public void setVolumeControl(boolean control) {
        volumeControl = control;
    }

    /**
     * The ring volume, 0-255; a page turn clicks unless it is 0.
     */
    public void setVolumeLevel(int level) {
        volumeLevel = level;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    /**
     * While false the pages do not turn, until the next chapter load.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void clear() {
        // Path and zip are kept, so refresh can rebuild the same chapter; resetting pageLoaded
        // makes the next shown page call onFirstPage again.
        stopAutoPlay();
        pages.clear();
        downloaded.clear();
        currentPage = 0;
        pageLoaded = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }

    public void release() {
        clear();
        // The zip is closed after clear, so no page read can be using it.
        closeZip();
    }

    private void closeZip() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception e) {
                // zipFile is set to null even when close fails, so the next refresh opens the
                // archive afresh.
                e.printStackTrace();
            }
            zipFile = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed whenever volume control is on, even if the network check
        // refuses the turn, so the system volume does not change while reading.
        if (volumeControl && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (reader == null || reader.checkNetworkState()) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    nextPage();
                } else {
                    prevPage();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Fit scale: for a 1080x1920 view and an 800x1200 page, min(1.35, 1.6) is 1.35, which
        // draws the page at 1080x1620 with top 150.
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        if (readMode == 1) {
            // Margin mode: the same page at 1.215 draws at 972x1458, with left 54 and top 231.
            scale *= 0.9F;
        } else if (readMode == 2) {
            // Width mode fits the width only and draws from the top edge, so a tall page runs past
            // the bottom of the view.
            scale = (float) viewWidth / bitmap.getWidth();
        }
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (viewWidth - w) / 2;
        float top = readMode == 2 ? 0F : (viewHeight - h) / 2;
        // A null source rectangle draws the whole bitmap into the destination.
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }
}
