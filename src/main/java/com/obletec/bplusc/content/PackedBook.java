package com.obletec.bplusc.content;

import android.content.Context;

import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Content;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.content.model.PageItem;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.drm.TicketService;
import com.obletec.bplusc.service.CipherHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A downloaded book file (a packed book, see the README): its stored items, then its index, then
 * the index's file offset in 8 bytes (big-endian). The index and each chapter's table are UTF-8
 * lines of tab-separated fields:
 * <pre>
 * index:  chapter  id  name  volumeId  volumeName  tableOffset  tableLength
 *         data     key  fileOffset  length  encrypted  keyId  compression
 * table:  content  fileOffset  length  encrypted  keyId  compression   (content index from 0)
 *         page     id  contentIndex[,contentIndex...]
 * </pre>
 */
public class PackedBook extends ContentSource {
    private RandomAccessFile file;
    /** Where the index starts: the stored items end there. */
    private long indexOffset;
    private final HashMap<String, Content> data = new HashMap<String, Content>();

    public PackedBook(Context context, String path, PageLoadCallback callback) {
        super(context, callback);
        try {
            file = new RandomAccessFile(path, "r");
            long length = file.length();
            if (length < 8) {
                throw new IOException("no index");
            }
            file.seek(length - 8);
            indexOffset = file.readLong();
            if (indexOffset < 0 || indexOffset > length - 8) {
                throw new IOException("no index");
            }
            for (String[] f : lines(indexOffset, (int) (length - 8 - indexOffset))) {
                if ("chapter".equals(f[0]) && f.length >= 7) {
                    chapters.add(new Chapter(this, f[1], f[2], f[3], f[4], Long.parseLong(f[5]),
                            Integer.parseInt(f[6])));
                } else if ("data".equals(f[0]) && f.length >= 7) {
                    data.put(f[1], content(f, 2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            chapters.clear();
            data.clear();
            errorCode = 102;
        }
    }

    /** The item stored under key, decrypted and unpacked; null when it is missing or unreadable. */
    @Override
    public byte[] getData(String key) {
        Content content = data.get(key);
        if (content == null) {
            return null;
        }
        byte[] bytes = new byte[content.length];
        readBytes(this, bytes, content.fileOffset);
        if (content.encrypted == 1) {
            String contentKey = AppState.getInstance(context).fetchKey(content.keyId, null);
            bytes = contentKey == null ? null : decrypt(this, bytes, contentKey);
            if (bytes == null) {
                TicketService.getInstance(context).deleteTicket(content.keyId);
                return null;
            }
        }
        return content.compression == 1 ? CipherHelper.getInstance().unpack(bytes) : bytes;
    }

    @Override
    public synchronized void close() {
        cancelTasks();
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    @Override
    protected void loadChapter(Chapter chapter) {
        try {
            Page last = null;
            for (String[] f : lines(chapter.tableOffset, chapter.tableLength)) {
                if ("content".equals(f[0])) {
                    chapter.contents.add(content(f, 1));
                } else if ("page".equals(f[0]) && f.length >= 3) {
                    Page page = new Page();
                    page.id = f[1];
                    for (String index : f[2].split(",")) {
                        page.items.add(new PageItem(Integer.parseInt(index.trim())));
                    }
                    if (last != null) {
                        last.nextId = page.id;
                        page.prevId = last.id;
                    }
                    chapter.pages.add(page);
                    last = page;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void read(byte[] bytes, long offset) throws IOException {
        if (file == null) {
            throw new IOException("closed");
        }
        file.seek(offset);
        file.readFully(bytes);
    }

    /** The content whose fields start at f[from]; null when it lies outside the stored items. */
    private Content content(String[] f, int from) {
        if (f.length < from + 5) {
            return null;
        }
        Content content = new Content();
        content.fileOffset = Long.parseLong(f[from]);
        content.length = Integer.parseInt(f[from + 1]);
        content.encrypted = Integer.parseInt(f[from + 2]);
        content.keyId = f[from + 3];
        content.compression = Integer.parseInt(f[from + 4]);
        if (content.fileOffset < 0 || content.length < 0
                || content.fileOffset + content.length > indexOffset) {
            return null;
        }
        return content;
    }

    /** The tab-separated fields of the lines of the text at offset. */
    private List<String[]> lines(long offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > file.length() - 8) {
            throw new IOException("outside the file");
        }
        byte[] text = new byte[length];
        read(text, offset);
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : new String(text, "UTF-8").split("\n")) {
            if (line.length() > 0) {
                lines.add(line.split("\t", -1));
            }
        }
        return lines;
    }
}
