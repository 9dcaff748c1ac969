/*
 * Tests the text reader's extras against the stub `StoreServer`, each starting from the shelf: the
 * paged chapter list, bookmarks, notes written from a selection, sharing a selection, and
 * recommending a book by text message. `open` saves a system bookmark for the chosen chapter,
 * binds the native service, launches the app, clicks the book on the shelf and waits for the first
 * page. It sets `reader` and `controller`, which every later helper reads. Touches go through the
 * activity's `dispatchTouchEvent`, so the reader itself decides between page turns, selection and
 * picker drags. Screens started for a result, such as `NoteIssue`, are built from the captured
 * intent and their result is handed back to the reader by hand.
 */
package com.obletec.bplusc.reader.book;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.openBookFromShelf;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntilTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.html.layout.nodes.PageEntry;
import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.StoreServer;

/**
 * The text reader's chapter list, bookmarks, notes, text selection and sharing, and
 * RecommendBook, each started from a tap on a text book read online on the shelf, against the
 * store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderExtrasJobsTest {
    private StoreServer server;
    private Application app;
    private BookReader reader;
    private ActivityController<BookReader> controller;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host's part: a SIM and its network, with which the app signs in by itself. */
    private void simCard() {
        sim(app, "13800000000");
    }

    private void open() throws Exception {
        open("1003", "The Long Road", "100301", "The Valley");
    }

    /** Starts the launcher, taps the book on the shelf and opens the reader on its first page. */
    private void open(String contentId, String name, String chapterId, String chapterName) throws Exception {
        // Saved before the launch, so the app starts with a record of this book on the given
        // chapter at offset 0, where the reader is expected to open.
        BookDatabase.getInstance(app).saveSystemBookmark(contentId, name, 1, chapterId,
                chapterName, null, null, 0, "0%");
        bindNativeService(app);
        LocalMainActivity launcher = launch();
        controller = openBookFromShelf(launcher, name);
        reader = controller.get();
        waitUntilTrue(() -> reader.currentPage != null);
    }

    private String pageText() {
        return ((PageEntry) reader.currentPage.getPageData()).getPageContent();
    }

    /**
     * Each event carries the given down time and the current time as its event time. It is
     * dispatched through the activity and then recycled, since `MotionEvent.obtain` draws from a
     * shared pool.
     */
    private void touch(int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        reader.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up share one down time at y 200. In these tests x 300 turns forward and x 10 turns
     * back, unless a selection is active.
     */
    private void tap(float x) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, x, 200);
        touch(MotionEvent.ACTION_UP, now, x, 200);
        idle(100);
    }

    /** A long press on the page's text; returns the text it selected. */
    private String longPress() {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, 240, 200);
        // Holding for 1000 ms of looper time before the up lets the long-press timeout pass. That
        // enters selection with a single character chosen, as the check below requires.
        idle(1000);
        touch(MotionEvent.ACTION_UP, now, 240, 200);
        idle(100);
        assertTrue(reader.pageView.selectable);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_sharetoolbar).getVisibility());
        assertEquals(1, reader.pageView.getSelectedText().length());

        // The end picker, dragged two lines down, takes the selection with it.
        int[] at = new int[2];
        reader.findViewById(R.id.reader_picker_end).getLocationOnScreen(at);
        // The press lands 35 px right of the end picker's left edge and half its height down,
        // inside the picker. The drag goes 40 px right and three picker heights down, growing the
        // selection past 20 characters.
        float x = at[0] + 35;
        float y = at[1] + reader.pageView.endPickerHeight / 2f;
        now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, x, y);
        touch(MotionEvent.ACTION_MOVE, now, x + 40, y + 3 * reader.pageView.endPickerHeight);
        touch(MotionEvent.ACTION_UP, now, x + 40, y + 3 * reader.pageView.endPickerHeight);
        idle(100);
        assertTrue(reader.pageView.selectable);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_sharetoolbar).getVisibility());
        String text = reader.pageView.getSelectedText();
        assertTrue(text, text.length() > 20);
        // The selection must be text of the current page.
        assertTrue(pageText().contains(text));
        return text;
    }

    /** The share bar's button: 0 share, 1 note. */
    private void shareBar(int button) {
        ((ViewGroup) reader.findViewById(R.id.reader_sharetoolbar)).getChildAt(button).performClick();
        idle(100);
    }

    /** The next start of the screen for a result (10), skipping other starts. */
    private Intent startedForResult(Class<?> screen) throws InterruptedException {
        // On each poll, drains the started-for-result queue until it meets request code 10 for the
        // wanted screen. Starts dequeued before that are consumed, and the array lets the lambda
        // keep its find between polls.
        Intent[] found = new Intent[1];
        waitUntilTrue(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(reader).getNextStartedActivityForResult()) != null;) {
                if (next.requestCode == 10 && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next start of the screen, skipping other starts. */
    private Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // Same draining search as `startedForResult`, but over plain starts from the given
        // activity, with no request code.
        Intent[] found = new Intent[1];
        waitUntilTrue(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null;) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theChapterListPagesOpensAChapterAndBackClosesIt() throws Exception {
        // Book 1004's list shows Walk 20 but not Walk 21 on its first page, and Walk 21 but not
        // Walk 20 on the next.
        open("1004", "A Year of Walks", "100401", "Walk 1");
        reader.findViewById(R.id.reader_chapter_list).performClick();
        assertEquals(View.VISIBLE, reader.chapterList.getVisibility());
        waitUntilTrue(() -> find(reader.chapterList, "Walk 20") != null);
        assertNotNull(find(reader.chapterList, "Walk 1"));
        assertNull(find(reader.chapterList, "Walk 21"));

        // The next page of the list holds the last chapter; a tap opens it.
        View next = find(reader.chapterList, app.getString(R.string.page_bar_next));
        assertTrue(next.isShown());
        next.performClick();
        waitUntilTrue(() -> find(reader.chapterList, "Walk 21") != null);
        assertNull(find(reader.chapterList, "Walk 20"));
        find(reader.chapterList, "Walk 21").performClick();
        assertEquals(View.GONE, reader.chapterList.getVisibility());
        waitUntilTrue(() -> pageText().startsWith("Walk 21 went"));
        assertEquals("100421", reader.chapterId);

        // The list opens again on the page of the chapter read; BACK closes it.
        reader.findViewById(R.id.reader_chapter_list).performClick();
        assertEquals(View.VISIBLE, reader.chapterList.getVisibility());
        // A fixed half second of sleeping and idling, since nothing visible signals when the
        // reopened list has moved to the page of the chapter being read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertNotNull(find(reader.chapterList, "Walk 21"));
        assertNull(find(reader.chapterList, "Walk 1"));
        // BACK closes the list rather than leaving the reader, which the `isFinishing` check
        // confirms.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, reader.chapterList.getVisibility());
        assertFalse(reader.isFinishing());
    }

    /**
     * Searches the reader's bookmarks for chapter 100301 at an exact offset. It returns null when
     * none matches, which the deletion wait relies on.
     */
    private BookmarkItem bookmarkAt(int position) {
        for (Object item : reader.getBookmarkItems()) {
            BookmarkItem mark = (BookmarkItem) item;
            if ("100301".equals(mark.getChapterId()) && mark.getPosition() == position) {
                return mark;
            }
        }
        return null;
    }

    @Test
    public void aBookmarkIsAddedListedOpenedAndDeleted() throws Exception {
        // Seeds the store with a mark at offset 0 in chapter 100301.
        server.addBookmark("1003", "100301", 0);
        open();
        tap(300);
        int offset = reader.currentPage.getStartInChapter();
        assertTrue(offset > 0);
        // On an unmarked page the button adds a bookmark at the page's start offset; pressed again
        // on that page it removes it.
        reader.findViewById(R.id.reader_add_bookmark).performClick();
        waitUntilTrue(() -> bookmarkAt(offset) != null);
        assertEquals(app.getString(R.string.abstract_addbookmark_from_bs_successed),
                ShadowToast.getTextOfLatestToast());

        // Back on the first page, the bookmarks tab lists it and a tap opens its page.
        tap(10);
        assertEquals(0, reader.currentPage.getStartInChapter());
        reader.findViewById(R.id.reader_chapter_list).performClick();
        reader.chapterList.findViewById(R.id.bookmark).performClick();
        ListView list = (ListView) reader.chapterList.findViewById(R.id.bookmark_list);
        waitUntilTrue(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Only the bookmark added is listed, not the reading place kept in the store.
        assertEquals(1, list.getAdapter().getCount());
        // The row is picked by its offset rather than assumed to be the first.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BookmarkItem mark = (BookmarkItem) list.getAdapter().getItem(i);
            if (mark.getPosition() == offset) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Clicking the row closes the list and turns to the bookmarked offset.
        list.performItemClick(list, row, row);
        assertEquals(View.GONE, reader.chapterList.getVisibility());
        waitUntilTrue(() -> reader.currentPage.getStartInChapter() == offset);

        // The bookmark button on a marked page removes its bookmark.
        reader.findViewById(R.id.reader_add_bookmark).performClick();
        waitUntilTrue(() -> bookmarkAt(offset) == null);
        assertEquals(app.getString(R.string.delete_bookmark_sucess), ShadowToast.getTextOfLatestToast());

        // Leaving the reader records the place reached in the recent reading list.
        controller.pause();
        // The first record holds the book, the chapter and the offset reached when the controller
        // paused.
        BookRecord record = BookDatabase.getInstance(app).getBookmarkList().get(0);
        assertEquals("1003", record.contentId);
        assertEquals("100301", record.chapterId);
        assertEquals(offset, record.position);
    }

    @Test
    public void aNoteFromASelectionIsListedChangedAndDeleted() throws Exception {
        simCard();
        open();
        String selected = longPress();
        shareBar(1);
        // The note button starts `NoteIssue` for a result with request code 10, carrying the
        // selection in `NOTE_CONTENT_ID`.
        Intent write = startedForResult(NoteIssue.class);
        assertEquals(selected, write.getStringExtra("NOTE_CONTENT_ID"));
        // With null, the note is sent with whatever text `NoteIssue` shows.
        saveNote(write, null);

        // The notes tab lists it; a tap opens it to be changed, and the list follows the change.
        reader.findViewById(R.id.reader_chapter_list).performClick();
        reader.chapterList.findViewById(R.id.booknote).performClick();
        ListView notes = (ListView) reader.chapterList.findViewById(R.id.booknote_list);
        // The list is searched for the trimmed selection, the same text the update intent below
        // carries.
        waitUntilTrue(() -> notes.getAdapter() != null && notes.getAdapter().getCount() > 0
                && find(notes, selected.trim()) != null);
        // Row 0 is the note just saved, the only note this test makes.
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        Intent change = startedForResult(NoteIssue.class);
        // Opening an existing note marks the intent with `mIsUpdateFlag` set to `update`.
        assertEquals("update", change.getStringExtra("mIsUpdateFlag"));
        assertEquals(selected.trim(), change.getStringExtra("NOTE_CONTENT_ID"));
        saveNote(change, "Changed note");
        waitUntilTrue(() -> find(notes, "Changed note") != null);

        // A long press deletes it.
        notes.getOnItemLongClickListener().onItemLongClick(notes, notes.getChildAt(0), 0, 0);
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        waitUntilTrue(() -> find(notes, "Changed note") == null);
        assertEquals(app.getString(R.string.note_manager_delete_success3), ShadowToast.getTextOfLatestToast());
    }

    /** Runs NoteIssue on the intent, sends the note (with a new text) and returns its result to the reader. */
    private void saveNote(Intent intent, String text) throws InterruptedException {
        NoteIssue issue = Robolectric.buildActivity(NoteIssue.class, intent).setup().get();
        if (text != null) {
            ((EditText) issue.findViewById(R.id.note_issue_text)).setText(text);
        }
        issue.findViewById(R.id.note_issue_send).performClick();
        // Waits for a showing dialog whose message is the saved text. Its negative button closes
        // `NoteIssue` with result code 6, and that result is then delivered to the reader against
        // the original intent.
        waitUntilTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && issue.getString(R.string.note_issue_saved).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(issue.isFinishing());
        assertEquals(6, shadowOf(issue).getResultCode());
        shadowOf(reader).receiveResult(intent, shadowOf(issue).getResultCode(),
                shadowOf(issue).getResultIntent());
    }

    @Test
    public void aLongPressSelectsTextThatIsSharedToAService() throws Exception {
        simCard();
        open();
        String selected = longPress();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_picker_begin).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_picker_end).getVisibility());
        shareBar(0);
        // Choosing share ends the selection before the share dialog is shown.
        assertFalse(reader.pageView.selectable);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        // The service button starts the share screen with the selection, a list tag of 2 and the
        // book's name.
        dialog.findViewById(R.id.share_sina_layout).performClick();
        Intent share = started(reader, ShareWeiboActivity.class);
        assertEquals(selected, share.getStringExtra("CONTENT_TAG"));
        assertEquals("2", share.getStringExtra("WEIBO_LIST_TAG"));
        assertEquals("The Long Road", share.getStringExtra("BOOKNAME_TAG"));

        // A tap away from the selection ends it, and the page does not turn.
        longPress();
        String page = pageText();
        // While text is selected, a tap at x 300 only clears the selection, so the page text stays
        // the same.
        tap(300);
        assertFalse(reader.pageView.selectable);
        assertEquals(page, pageText());
    }

    @Test
    public void recommendSendsTheBookToAFriendsNumberByTextMessage() throws Exception {
        simCard();
        open();
        longPress();
        shareBar(0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recomm_to_friend).performClick();
        Intent intent = started(reader, RecommendBook.class);
        // The recommendation screen receives the book's content id.
        assertEquals("1003", intent.getStringExtra("CONTENT_ID_TAG"));
        RecommendBook screen = Robolectric.buildActivity(RecommendBook.class, intent).setup().get();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The sign-in with the SIM may have sent its own message before.
        Object before = sms.getLastSentTextMessageParams();

        // With no number entered, send only shows the empty-number toast; the last sent message is
        // still the object captured before.
        screen.findViewById(R.id.recommend_send).performClick();
        assertEquals(app.getString(R.string.recommend_number_empty), ShadowToast.getTextOfLatestToast());
        assertSame(before, sms.getLastSentTextMessageParams());

        // The contact picker is started for a result, and a reply carrying a name and a number is
        // fed back by hand; that number is then used by the next send.
        screen.findViewById(R.id.recommend_pick_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PickContactsNew20.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("PICKER_CONTACT_NAME", "Dee").putExtra("PICKER_CONTACT_NUMBER", "13900000001"));
        screen.findViewById(R.id.recommend_send).performClick();
        // The message goes to the picked number, and its body is the share prefix, the book name
        // and the share suffix joined.
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("13900000001", sent.getDestinationAddress());
        assertEquals(app.getString(R.string.share_prefix) + "The Long Road" + app.getString(R.string.share_suffix),
                sent.getText());
    }
}
