package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.fileencoding.FileEncodings;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The reader of a text file on the phone (CONTENT_ID_TAG is its path, BOOKNAME_TAG its name): the
 * text reader's page, page turning and settings, offline, on the file's text in the encoding its
 * byte order mark or bytes show (UTF-8, UTF-16, else GBK). A file that cannot be read shows the
 * reader's error and closes the reader.
 */
public class LocalBookReader extends BookReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isonline", false);
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("CONTENT_ID_TAG");
        String text = path == null ? null : readText(new File(path));
        if (text == null) {
            ErrorMessages.showMessage(getString(R.string.local_book_unreadable), this);
            finish();
            return;
        }
        showText(toHtml(text));
    }

    /** The file's text, or null when it is missing or cannot be read. */
    static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), FileEncodings.detectEncoding(file));
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            return null;
        }
    }

    /** One paragraph a line, the text's own markup characters kept as text. */
    static String toHtml(String text) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (String line : text.split("\r\n|\r|\n")) {
            if (line.trim().length() > 0) {
                html.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
