package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement for the store's server, for tests and the start: a small HTTP server on 127.0.0.1
 * that answers the app's requests from the sample content in stubs/data/catalog.xml.
 *
 * Interface calls: POST /{requestName} with form parameters (names matched without case); the
 * reply carries the result code in the header "result-code" and a body
 * {@code <Response><{RequestName}Rsp>...</...Rsp></Response>}. Files: GET /files/{name}, from
 * stubs/data/files, or {contentId}.txt for a text book's chapters joined; a "Range: bytes=a-b"
 * request is answered 206 with Content-Range. POST /drmc/ticket answers a content's ticket.
 *
 * Sign-in is a stand-in that accepts every user (guest 00001). Billing is a stand-in that answers
 * every priced chapter with 2016 (not bought) and refuses every order (2049); only a test's own
 * call to {@link #setPaid} makes a chapter bought.
 */
public class StoreServer {
    public static final String DATA = "stubs/data";

    /** Where content files are served from; a test may point it elsewhere. */
    public volatile File filesDir = new File(DATA, "files");
    /** Range headers of the file requests seen, in order. */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** While set, a file request that does not start at byte 0 waits for it. */
    public volatile CountDownLatch hold;

    private final Map<String, Element> books = new LinkedHashMap<String, Element>();
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String[]> bookmarks = Collections.synchronizedMap(new TreeMap<String, String[]>());
    private final Map<String, String> notes = Collections.synchronizedMap(new TreeMap<String, String>());
    private final Set<String> favorites = Collections.synchronizedSet(new HashSet<String>());
    private HttpServer server;
    private int port;
    private int nextId = 1;

    public StoreServer() throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DATA, "catalog.xml")).getDocumentElement();
        NodeList list = root.getElementsByTagName("book");
        for (int i = 0; i < list.getLength(); i++) {
            Element book = (Element) list.item(i);
            books.put(book.getAttribute("contentId"), book);
        }
    }

    public StoreServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base address to set as the app's server address. */
    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Marks a chapter bought; for tests only. */
    public void setPaid(String contentId, String chapterId) {
        paid.add(contentId + "/" + chapterId);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        Map<String, String> p = parseForm(ex);
        if (path.equals("/drmc/ticket")) {
            String cid = p.get("cid");
            ex.getResponseHeaders().set("resultCode", books.containsKey(cid) ? "0" : "1");
            send(ex, 200, ("ticket:" + cid).getBytes("UTF-8"));
            return;
        }
        String name = path.substring(1);
        StringBuilder body = new StringBuilder();
        String code = answer(name, p, body);
        String rsp = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Rsp";
        ex.getResponseHeaders().set("result-code", code);
        if (name.startsWith("authenticate")) {
            ex.getResponseHeaders().set("tokenId", "token-" + System.currentTimeMillis());
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><" + rsp + ">" + body
                + "</" + rsp + "></Response>";
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        send(ex, 200, xml.getBytes("UTF-8"));
    }

    /** Writes the reply body for one interface call and returns its result code. */
    private String answer(String name, Map<String, String> p, StringBuilder out) {
        Element book = books.get(p.get("contentid"));
        Element chapter = book == null ? null : findChapter(book, p.get("chapterid"));
        if (name.startsWith("authenticate")) {
            out.append("<UserInfo><userID>00001</userID><userName>guest</userName>"
                    + "<smsRequired>false</smsRequired></UserInfo>");
            return "0";
        }
        if (name.equals("getChapterList")) {
            if (book == null) return "2001";
            List<Element> chapters = chapters(book);
            int start = Math.max(1, toInt(p.get("start"), 1));
            int count = toInt(p.get("count"), chapters.size());
            bookInfo(out, book);
            tag(out, "totalRecordCount", String.valueOf(chapters.size()));
            out.append("<ChapterList>");
            for (int i = start - 1; i < chapters.size() && i < start - 1 + count; i++) {
                Element c = chapters.get(i);
                out.append("<ChapterInfo>");
                tag(out, "chapterId", c.getAttribute("chapterId"));
                tag(out, "chapterName", c.getAttribute("name"));
                tag(out, "type", c.hasAttribute("price") ? "1" : "0");
                out.append("</ChapterInfo>");
            }
            out.append("</ChapterList>");
            return "0";
        }
        if (name.startsWith("getChapterInfo") || name.equals("getContent")
                || name.equals("downloadContent")) {
            if (book == null) return "2001";
            if (chapter == null) {
                // A whole book: its first chapter not bought, else its first chapter.
                for (Element c : chapters(book)) {
                    if (chapter == null || !bought(book, c) && bought(book, chapter)) chapter = c;
                }
            }
            if (!bought(book, chapter)) {
                productInfo(out, book, chapter);
                return "2016";
            }
            if (name.equals("downloadContent")) {
                String file = chapter.hasAttribute("file") ? chapter.getAttribute("file")
                        : book.hasAttribute("file") ? book.getAttribute("file")
                        : book.getAttribute("contentId") + ".txt";
                tag(out, "filePath", getUrl() + "/files/" + file);
                tag(out, "catalogName", book.getAttribute("name"));
                tag(out, "fileSize", String.valueOf(fileBytes(file).length));
                tag(out, "chapterCount", String.valueOf(chapters(book).size()));
                tag(out, "contentType", book.getAttribute("contentType"));
                return "0";
            }
            out.append("<ChapterInfo>");
            tag(out, "contentId", book.getAttribute("contentId"));
            tag(out, "chapterId", chapter.getAttribute("chapterId"));
            tag(out, "chapterName", chapter.getAttribute("name"));
            tag(out, "description", chapter.getTextContent());
            List<Element> all = chapters(book);
            int at = all.indexOf(chapter);
            if (at > 0) tag(out, "prevChapterId", all.get(at - 1).getAttribute("chapterId"));
            if (at + 1 < all.size()) tag(out, "nextChapterId", all.get(at + 1).getAttribute("chapterId"));
            tag(out, "orderNum", String.valueOf(at + 1));
            if (chapter.hasAttribute("file")) {
                tag(out, "playUrl", getUrl() + "/files/" + chapter.getAttribute("file"));
            } else {
                tag(out, "content", chapter.getTextContent());
            }
            out.append("</ChapterInfo>");
            return "0";
        }
        if (name.equals("getFascicleList")) {
            if (book == null) return "2001";
            tag(out, "contentId", book.getAttribute("contentId"));
            out.append("<FascicleList>");
            for (Element c : chapters(book)) {
                String file = c.hasAttribute("file") ? c.getAttribute("file")
                        : book.getAttribute("contentId") + ".txt";
                out.append("<Fascicle>");
                tag(out, "fascicleId", c.getAttribute("chapterId"));
                tag(out, "fascicleName", c.getAttribute("name"));
                tag(out, "url", getUrl() + "/files/" + file);
                tag(out, "fileSize", String.valueOf(fileBytes(file).length));
                out.append("</Fascicle>");
            }
            out.append("</FascicleList>");
            return "0";
        }
        if (name.equals("getContentInfo")) {
            if (book == null) return "2001";
            bookInfo(out, book);
            return "0";
        }
        if (name.startsWith("subscribe") || name.startsWith("buy") || name.startsWith("getBookOrder")) {
            return "2049";
        }
        if (name.equals("getProductInfo")) {
            if (chapter == null) return "2001";
            productInfo(out, book, chapter);
            return "0";
        }
        if (name.equals("addUserBookmark") || name.equals("addSystemBookmark")) {
            // A user bookmark is one per place; a system bookmark is the one reading position.
            String[] mark = {p.get("contentid"), p.get("chapterid"), p.get("position")};
            String id = name.equals("addSystemBookmark") ? "s" + mark[0]
                    : mark[0] + "_" + mark[1] + "_" + mark[2];
            if (name.equals("addUserBookmark") && bookmarks.containsKey(id)) {
                bookmarkList(out, mark[0]);
                return "3124";
            }
            bookmarks.put(id, mark);
            return "0";
        }
        if (name.equals("syncBookmark") && p.get("bookmarklist") != null) {
            for (String entry : p.get("bookmarklist").split(";")) {
                String[] mark = entry.split(",", 3);
                if (mark.length == 3) bookmarks.put("s" + mark[0], mark);
            }
        }
        if (name.equals("getContentBookmark") || name.equals("syncBookmark")) {
            bookmarkList(out, p.get("contentid"));
            return "0";
        }
        if (name.equals("deleteBookmark")) {
            return bookmarks.remove(p.get("bookmarkid")) != null ? "0" : "3109";
        }
        if (name.equals("shareComment")) {
            notes.put(String.valueOf(nextId++), p.get("contentid") + "," + p.get("content"));
            return "0";
        }
        if (name.equals("deleteUserNotes")) {
            return notes.remove(p.get("noteid")) != null ? "0" : "3109";
        }
        if (name.equals("getUserNotes")) {
            // The notes shared on one content, a page (start from 1, count) at a time.
            List<String[]> list = new ArrayList<String[]>();
            synchronized (notes) {
                for (Map.Entry<String, String> e : notes.entrySet()) {
                    String[] note = e.getValue().split(",", 2);
                    if (note[0].equals(p.get("contentid"))) list.add(new String[] {e.getKey(), note[1]});
                }
            }
            int start = Math.max(1, toInt(p.get("start"), 1));
            tag(out, "totalRecordCount", String.valueOf(list.size()));
            out.append("<NoteList>");
            for (int i = start - 1; i < list.size() && i < start - 1 + toInt(p.get("count"), 20); i++) {
                out.append("<Note>");
                tag(out, "noteId", list.get(i)[0]);
                tag(out, "noteContent", list.get(i)[1]);
                out.append("</Note>");
            }
            out.append("</NoteList>");
            return "0";
        }
        if (name.equals("addFavorite")) {
            favorites.add(p.get("contentid"));
            return "0";
        }
        if (name.equals("deleteFavorite")) {
            favorites.remove(p.get("contentid"));
            return "0";
        }
        if (name.equals("getRecommendMsg")) {
            out.append("<remmendMsgList></remmendMsgList>");
            return "0";
        }
        if (name.equals("checkUpdate")) {
            out.append("<ClientInfo><updateVersion>1.0</updateVersion><updateURL></updateURL>"
                    + "<mustUpdate>0</mustUpdate><updateMessage></updateMessage></ClientInfo>");
            return "0";
        }
        return "0";
    }

    /** Keeps a reading position of the user, as another of the user's devices would; for tests. */
    public void addBookmark(String contentId, String chapterId, int position) {
        bookmarks.put("s" + contentId, new String[] {contentId, chapterId, String.valueOf(position)});
    }

    /** The bookmarks of one content (with the content's name, author and type), or of all when contentId is null. */
    private void bookmarkList(StringBuilder out, String contentId) {
        out.append("<BookmarkList>");
        synchronized (bookmarks) {
            for (Map.Entry<String, String[]> e : bookmarks.entrySet()) {
                String[] mark = e.getValue();
                if (contentId == null || contentId.equals(mark[0])) {
                    out.append("<Bookmark>");
                    tag(out, "bookmarkId", e.getKey());
                    Element book = books.get(mark[0]);
                    if (book != null) {
                        bookInfo(out, book);
                    } else {
                        tag(out, "contentId", mark[0]);
                    }
                    tag(out, "chapterId", mark[1]);
                    tag(out, "position", mark[2]);
                    out.append("</Bookmark>");
                }
            }
        }
        out.append("</BookmarkList>");
    }

    private boolean bought(Element book, Element chapter) {
        return !chapter.hasAttribute("price")
                || paid.contains(book.getAttribute("contentId") + "/" + chapter.getAttribute("chapterId"));
    }

    private void productInfo(StringBuilder out, Element book, Element chapter) {
        out.append("<ProductInfo>");
        tag(out, "productId", "P" + book.getAttribute("contentId") + "_" + chapter.getAttribute("chapterId"));
        tag(out, "productName", book.getAttribute("name") + " - " + chapter.getAttribute("name"));
        tag(out, "price", chapter.getAttribute("price"));
        tag(out, "productDescription", chapter.getAttribute("price") + " points");
        out.append("</ProductInfo>");
    }

    private void bookInfo(StringBuilder out, Element book) {
        tag(out, "contentId", book.getAttribute("contentId"));
        tag(out, "contentName", book.getAttribute("name"));
        tag(out, "authorName", book.getAttribute("author"));
        tag(out, "contentType", book.getAttribute("contentType"));
    }

    private static List<Element> chapters(Element book) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = book.getElementsByTagName("chapter");
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Element findChapter(Element book, String chapterId) {
        for (Element c : chapters(book)) {
            if (c.getAttribute("chapterId").equals(chapterId)) return c;
        }
        return null;
    }

    private byte[] fileBytes(String name) {
        try {
            File f = new File(filesDir, name);
            if (f.isFile()) return Files.readAllBytes(f.toPath());
            Element book = books.get(name.replace(".txt", ""));
            if (book == null || !"1".equals(book.getAttribute("contentType"))) return null;
            StringBuilder text = new StringBuilder();
            for (Element c : chapters(book)) {
                text.append(c.getAttribute("name")).append("\n\n").append(c.getTextContent()).append("\n\n");
            }
            return text.toString().getBytes("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void serveFile(HttpExchange ex, String name) throws Exception {
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        File f = new File(filesDir, name);
        byte[] whole = f.isFile() ? null : fileBytes(name);
        long total = whole != null ? whole.length : f.length();
        if (whole == null && !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long from = 0, to = total - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            from = Long.parseLong(ab[0].trim());
            if (ab.length > 1 && ab[1].trim().length() > 0) {
                to = Math.min(to, Long.parseLong(ab[1].trim()));
            }
            if (from > 0 && hold != null) {
                hold.await();
            }
            if (from >= total) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        byte[] part = new byte[(int) (to - from + 1)];
        if (whole != null) {
            System.arraycopy(whole, (int) from, part, 0, part.length);
        } else {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            raf.seek(from);
            raf.readFully(part);
            raf.close();
        }
        ex.getResponseHeaders().set("Content-disposition", "attachment; filename=" + name);
        send(ex, range != null ? 206 : 200, part);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        String form = buf.toString("UTF-8");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form = form + "&" + query;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void tag(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>');
        if (value != null) {
            out.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        out.append("</").append(name).append('>');
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }
}
