/*
 * Exercises DownloadDao and BookDatabase against Robolectric's SQLite. A download with one
 * fascicle is inserted, found, updated, filtered by content type and deleted; server bookmarks are
 * added, listed and then replaced. download() builds every row with bookId equal to contentId and
 * a single entry, which the checks on entries.get(0) and fascicles.get(0) rely on.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obletec.bplusc.database.model.BookItemList;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.httpservice.util.DownloadState;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    /**
     * close is static, so it acts on the class rather than on the DAO a test made; it runs after
     * every test.
     */
    @After
    public void closeDatabase() {
        DownloadDao.close();
    }

    private static DownloadData download(String contentId, String type) {
        DownloadData d = new DownloadData();
        d.contentId = contentId;
        d.bookId = contentId;
        d.catalogId = "c1";
        d.contentType = type;
        d.contentName = "Book " + contentId;
        DownloadEntry e = new DownloadEntry();
        e.bookId = contentId;
        e.fascicleId = "f1";
        e.url = "http://127.0.0.1/" + contentId;
        d.fascicles.add(e);
        return d;
    }

    @Test
    public void aDownloadIsFoundUpdatedAndDeleted() {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        DownloadData book = download("100", "1");
        dao.insertDownloadData(book);
        dao.insertDownloadData(download("200", "7"));

        DownloadData found = dao.queryData("100");
        // insertDownloadData must fill in the inserted object's id, since the found row is matched
        // against book.id.
        assertEquals(book.id, found.id);
        assertEquals("Book 100", found.contentName);
        assertEquals("f1", found.entries.get(0).fascicleId);

        // The finished state goes to both the download and its fascicle, which updateDownloadData
        // and updateFascicles save separately; the asserts on 3 hold only while DOWNLOAD_FINISH's
        // ordinal is 3.
        found.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        found.downloadedSize = 512;
        found.fascicles.get(0).status = DownloadState.DOWNLOAD_FINISH.ordinal();
        dao.updateDownloadData(found);
        dao.updateFascicles(found);
        DownloadData updated = dao.findByBookId("100");
        assertEquals(3, updated.state);
        assertEquals(512, updated.downloadedSize);
        assertEquals(3, updated.fascicles.get(0).status);

        // Only the row inserted with type 7 matches the filter, so the list has one entry, 200;
        // the download_time column and true are the ordering arguments.
        List<DownloadData> newspapers = dao.query("download.content_type = ?", new String[] { "7" },
                " download.download_time ", true);
        assertEquals(1, newspapers.size());
        assertEquals("200", newspapers.get(0).contentId);

        // After the delete only download 200 remains, and queryList with no filter returns just
        // that row.
        dao.deleteDownloadData("100", null, found.id);
        assertNull(dao.queryData("100"));
        assertEquals(1, dao.queryList(null, null, null).size());
    }

    @Test
    public void serverBookmarksAreListedBackAndReplacedByAnUpdate() {
        BookDatabase db = BookDatabase.getInstance(RuntimeEnvironment.getApplication());
        BookItemList first = new BookItemList();
        first.add(record("1", "http://127.0.0.1/1.jpg"));
        first.add(record("2", null));
        db.addBookmarks(first);
        BookItemList listed = db.getBookmarkList();
        assertEquals(2, listed.size());
        assertEquals("http://127.0.0.1/1.jpg", byId(listed, "1").imageUrl);

        BookItemList second = new BookItemList();
        second.add(record("3", null));
        // updateBookmarks replaces rather than adds: only record 3 is listed afterwards.
        db.updateBookmarks(second);
        listed = db.getBookmarkList();
        assertEquals(1, listed.size());
        assertEquals("3", listed.get(0).contentId);
    }

    private static BookRecord record(String id, String image) {
        BookRecord r = new BookRecord();
        r.contentId = id;
        r.contentName = "Book " + id;
        r.imageUrl = image;
        return r;
    }

    /**
     * Returns null when no record has the id, so the caller's field access then fails the test
     * with a NullPointerException.
     */
    private static BookRecord byId(BookItemList list, String id) {
        for (BookRecord r : list) {
            if (id.equals(r.contentId)) {
                return r;
            }
        }
        return null;
    }
}
