package com.obletec.bplusc.content;

import android.content.Context;

import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Content;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.content.model.PageItem;
import com.obletec.bplusc.reader.fileencoding.FileEncodings;

import java.io.File;
import java.nio.file.Files;

/**
 * A text file of the phone read as a book (localbook.LocalBookReader): one chapter, named as the
 * book, of one page, its text decoded in the encoding FileEncodings.detectEncoding finds (a byte
 * order mark, else UTF-8, else GBK) and laid out one paragraph a line. A file that is missing or
 * cannot be read gives no chapter, and every page load reports 102.
 */
public class TextFileSource extends ContentSource {
    /** The chapter's page as an HTML document, in the platform's charset, as pages are read. */
    private byte[] html;

    public TextFileSource(Context context, String path, String name, PageLoadCallback callback) {
        super(context, callback);
        try {
            File file = new File(path);
            String text = new String(Files.readAllBytes(file.toPath()), FileEncodings.detectEncoding(file));
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            html = toHtml(text).getBytes();
            chapters.add(new Chapter(this, "1", name != null ? name : file.getName(), null, null, 0, html.length));
        } catch (Exception e) {
            errorCode = 102;
        }
    }

    /** One paragraph a line; the text's own markup characters stay text. */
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

    /** A text file stores no pictures. */
    @Override
    public byte[] getData(String key) {
        return null;
    }

    @Override
    public void close() {
        cancelTasks();
    }

    @Override
    protected void loadChapter(Chapter chapter) {
        Content content = new Content();
        content.length = html.length;
        chapter.contents.add(content);
        Page page = new Page();
        page.id = chapter.id;
        page.items.add(new PageItem(0));
        chapter.pages.add(page);
    }

    @Override
    protected void read(byte[] data, long offset) {
        System.arraycopy(html, (int) offset, data, 0, data.length);
    }
}
