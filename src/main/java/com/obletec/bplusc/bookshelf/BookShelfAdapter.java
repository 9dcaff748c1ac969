/*
 * Starts the reader activity that fits a shelf book's content type, with the extras that reader
 * reads, and asks the download service to start a book's download. openBook picks the reader.
 * Audio books go to openSeries. Phone files and newspapers each get their own short set of extras.
 * Comics, picture books, magazines and books share putBookExtras. For a book that counts as
 * downloaded, putBookExtras takes the chapter and position from the matching reading record that
 * OfflineBookManager returns.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;

/**
 * Opens a shelf book in the reader of its content type, with the extras that reader reads, and
 * starts a book's download again.
 */
public class BookShelfAdapter {
    private final Context context;

    public BookShelfAdapter(Context context) {
        this.context = context;
    }

    /**
     * A reading record carries LocalBookShelf.currentSelection as its recordId, so only a download
     * row whose download has finished passes; an unfinished download opens online.
     */
    private static boolean isDownloaded(DownloadData data) {
        return data.recordId != LocalBookShelf.currentSelection
                && data.state == DownloadState.DOWNLOAD_FINISH.ordinal();
    }

    public void openBook(DownloadData data) {
        if (BookTypeChecker.isSerial(data.contentType)) {
            openSeries(data);
            return;
        }
        Intent intent;
        // A phone file's content id is its path, so the local reader gets only that and the name.
        if (LocalFileActivity.LOCAL_BOOK.equals(data.bookType)) {
            intent = new Intent(context, LocalBookReader.class);
            intent.putExtra("CONTENT_ID_TAG", data.contentId);
            intent.putExtra("BOOKNAME_TAG", data.contentName);
            context.startActivity(intent);
            return;
        }
        if ("7".equals(data.contentType)) {
            intent = new Intent(context, MnPaperReader.class);
            // The newspaper reader takes the downloaded flag and the file path under its own keys,
            // not the ones putBookExtras writes.
            intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", isDownloaded(data));
            intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
            intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.contentName);
            intent.putExtra("MN_PAPER_MEB_PATH", data.filePath);
            context.startActivity(intent);
            return;
        }
        // Comics ("2") and picture books ("6") share the comic reader; every type not tested
        // above, "1" included, opens in the book reader.
        if ("2".equals(data.contentType) || "6".equals(data.contentType)) {
            intent = new Intent(context, ComicReader.class);
        } else if ("3".equals(data.contentType)) {
            intent = new Intent(context, MagazineReader.class);
        } else {
            intent = new Intent(context, BookReader.class);
        }
        putBookExtras(intent, data, isDownloaded(data));
        context.startActivity(intent);
    }

    /**
     * An audio book plays in the audio book player, from the chapters of its download, finished
     * or not.
     */
    public void openSeries(DownloadData data) {
        Intent intent = new Intent(context, ListeningBookActivity.class);
        // Only a reading record, whose recordId is LocalBookShelf.currentSelection, is sent as
        // online.
        putBookExtras(intent, data, data.recordId != LocalBookShelf.currentSelection);
        intent.putExtra("BOOK_DESC_TAG", data.description);
        context.startActivity(intent);
    }

    private void putBookExtras(Intent intent, DownloadData data, boolean downloaded) {
        // A download opens where its reading record, kept by the readers, left it.
        DownloadData place = data;
        if (downloaded) {
            // The loop does not stop at the first match, so the last record with the same content
            // id wins; with no match the download's own chapter and position are sent.
            for (DownloadData record : OfflineBookManager.getInstance(context).getBooks()) {
                if (data.contentId.equals(record.contentId)) {
                    place = record;
                }
            }
        }
        intent.putExtra("CONTENT_ID_TAG", data.contentId);
        intent.putExtra("CONTENT_TYPE_TAG", data.contentType);
        intent.putExtra("BOOKNAME_TAG", data.contentName);
        intent.putExtra("CHAPTER_ID_TAG", place.chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", place.chapterName);
        intent.putExtra("CHAPTER_NUM_TAG", place.position);
        intent.putExtra("BIG_LOGO_TAG", data.imageUrl);
        intent.putExtra("CHARGEMODE", data.chargeMode);
        // The downloaded flag is sent under three keys, with isonline as its inverse.
        intent.putExtra("DOWNLOAD_FLAG", downloaded);
        intent.putExtra("COME_FROM_OFFLINE", downloaded);
        intent.putExtra("isonline", !downloaded);
        intent.putExtra("BSVIEW_FLAG", true);
    }

    /**
     * Asks the download service to start (or go on with) the book's download.
     */
    public void downloadBook(DownloadData data) {
        // The request carries the download's url and the whole DownloadData, under the keys url
        // and downloadData.
        DownloadContentPresenter presenter = new DownloadContentPresenter(context, null,
                DownloadType.DOWNLOAD_START);
        Bundle bundle = new Bundle();
        bundle.putString("url", data.url);
        bundle.putSerializable("downloadData", data);
        presenter.sendRequest(bundle);
    }
}
