/*
 * Loads the catalog and printed-book XML once in the constructor into maps keyed by content id,
 * then serves every HTTP request through one handler that routes to file serving, the sign-in
 * page, the ticket check, or the per-call XML builder. Any exception in a request becomes a 500
 * reply. Bookmarks, notes, favorites, bought chapters and content keys live in synchronized
 * in-memory collections, so they are lost on restart. The public lists record the Range headers,
 * ticket ids and catalog requests received, so a test can check them. getUrl is only meaningful
 * after start, because the port is picked by the system when the server binds.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement for the store's server, for tests and the start: a small HTTP server on 127.0.0.1
 * that answers the app's requests from the sample content in stubs/data/catalog.xml.
 *
 * Interface calls: POST /{requestName} with form parameters (names matched without case); the
 * reply carries the result code in the header "result-code" and a body
 * {@code <Response><{RequestName}Rsp>...</...Rsp></Response>}. Files: GET /files/{name}, from
 * stubs/data/files, or {contentId}.txt for a text book's chapters joined, or {contentId}.meb for a
 * text book packed as its download (a packed book, see the README: one page a chapter, each
 * compressed and encrypted with the book's key); a "Range: bytes=a-b" request is answered 206
 * with Content-Range. POST /drmc/ticket answers a content's ticket: its key, in Base64.
 *
 * Sign-in is a stand-in that accepts every user (guest 00001); its reply carries the store's
 * notice of the data, if any. GET /login.html is its sign-in page (stubs/data/login.html), which
 * hands the number and password to the app's bridge. Billing is a stand-in that answers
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
    /** The store's notice, sent with the sign-in reply; from the data, null when it has none. */
    public volatile String notice;
    /** The content ids of the DRM ticket requests seen, in order. */
    public final List<String> tickets = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Element> books = new LinkedHashMap<String, Element>();
    /** The newest client: its version, package file, whether it must be taken, and its message. */
    private final Element client;
    private final List<Element> storeCatalogs;
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String[]> bookmarks = Collections.synchronizedMap(new TreeMap<String, String[]>());
    private final Map<String, String> notes = Collections.synchronizedMap(new TreeMap<String, String>());
    private final Set<String> favorites = Collections.synchronizedSet(new HashSet<String>());
    /** Printed books, from stubs/data/paperbooks.xml. */
    private final Map<String, Element> paperBooks = new LinkedHashMap<String, Element>();
    /** The parameters of each printed book page request (getCatalogInfo) seen, in order. */
    public final List<Map<String, String>> catalogRequests =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The client's DRM digest prefix and suffix, as provisioned by the test; null: not checked. */
    private volatile String[] drmSecrets;
    /** Each book's content key (AES, 16 bytes), made when first needed. */
    private final Map<String, byte[]> keys = Collections.synchronizedMap(new HashMap<String, byte[]>());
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
        list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DATA, "paperbooks.xml")).getDocumentElement()
                .getElementsByTagName("paperbook");
        for (int i = 0; i < list.getLength(); i++) {
            Element book = (Element) list.item(i);
            paperBooks.put(book.getAttribute("contentId"), book);
        }
        storeCatalogs = children(root, "storeCatalog");
        client = (Element) root.getElementsByTagName("client").item(0);
        NodeList notices = root.getElementsByTagName("notice");
        notice = notices.getLength() == 0 ? null : notices.item(0).getTextContent().trim();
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

    /** The DRM digest secrets the test provisioned in the client; ticket requests are then checked. */
    public void setDrmSecrets(String prefix, String suffix) {
        drmSecrets = new String[] {prefix, suffix};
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
        if (path.equals("/login.html")) {
            // The sign-in page (a stand-in, like the sign-in it leads to).
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            send(ex, 200, Files.readAllBytes(new File(DATA, "login.html").toPath()));
            return;
        }
        Map<String, String> p = parseForm(ex);
        if (ex.getRequestHeaders().containsKey("x-obletec-msisdn")) {
            p.put("x-obletec-msisdn", ex.getRequestHeaders().getFirst("x-obletec-msisdn"));
        }
        if (path.equals("/drmc/ticket")) {
            String cid = p.get("cid");
            tickets.add(cid);
            // The digest of the signed-in user (the sign-in stand-in's only user, 00001).
            String[] secrets = drmSecrets;
            boolean signed = secrets == null || md5(p.get("requesttype") + p.get("nonce") + secrets[0]
                    + "00001" + cid + secrets[1]).equals(p.get("reqdigest"));
            boolean ok = signed && books.containsKey(cid);
            ex.getResponseHeaders().set("resultCode", ok ? "0" : "1");
            send(ex, 200, ok ? Base64.getEncoder().encode(key(cid)) : new byte[0]);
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
        if (name.equals("getCatalogInfo") || name.equals("searchContent")) {
            return answerPaperBook(name, p, out);
        }
        Element book = books.get(p.get("contentid"));
        Element chapter = book == null ? null : findChapter(book, p.get("chapterid"));
        if (name.startsWith("authenticate")) {
            out.append("<UserInfo><userID>00001</userID><userName>guest</userName>"
                    + "<catalogID>" + accountCatalog(p) + "</catalogID><smsRequired>false</smsRequired></UserInfo>");
            storeCatalogs(out);
            if (notice != null) tag(out, "notice", notice);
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
                        : book.getAttribute("contentId") + ".meb";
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
            // A comic chapter names its resource type: 1, a comic.
            if ("2".equals(book.getAttribute("contentType"))) tag(out, "resourceType", "1");
            if (chapter.hasAttribute("file")) {
                // A comic's pages are read from its path, an audio chapter plays from its url.
                tag(out, "2".equals(book.getAttribute("contentType")) ? "path" : "playUrl",
                        getUrl() + "/files/" + chapter.getAttribute("file"));
            } else {
                tag(out, "content", chapter.getTextContent());
            }
            List<Element> list = chapters(book);
            int at = list.indexOf(chapter);
            tag(out, "orderNum", String.valueOf(at + 1));
            neighbour(out, "prev", at > 0 ? list.get(at - 1) : null);
            neighbour(out, "next", at + 1 < list.size() ? list.get(at + 1) : null);
            out.append("</ChapterInfo>");
            return "0";
        }
        if (name.equals("getFascicleList")) {
            if (book == null) return "2001";
            tag(out, "contentId", book.getAttribute("contentId"));
            out.append("<FascicleList>");
            for (Element c : chapters(book)) {
                if (!bought(book, c)) continue; // billing stand-in: an unbought part is not offered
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
                bookmarkList(out, mark[0], false);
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
            bookmarkList(out, p.get("contentid"), name.equals("syncBookmark"));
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
            // 7016: the caller's version is the newest; else the newest client and its package.
            if (!newer(client.getAttribute("version"), p.get("version"))) return "7016";
            out.append("<ClientInfo>");
            tag(out, "updateVersion", client.getAttribute("version"));
            tag(out, "updateURL", getUrl() + "/files/" + client.getAttribute("file"));
            tag(out, "mustUpdate", client.getAttribute("mustUpdate"));
            tag(out, "updateMessage", client.getTextContent());
            out.append("</ClientInfo>");
            return "0";
        }
        return "0";
    }

    /**
     * A printed book's page (getCatalogInfo, by contentId), or the printed books whose name
     * (searchType 1), author (2) or either (any other) holds the keyword (searchContent).
     */
    private String answerPaperBook(String name, Map<String, String> p, StringBuilder out) {
        if (name.equals("getCatalogInfo")) {
            catalogRequests.add(p);
            Element book = paperBooks.get(p.get("contentid"));
            if (book == null) return "2001";
            out.append("<CatalogInfo>");
            bookInfo(out, book);
            tag(out, "chargeMode", book.getAttribute("chargeMode"));
            tag(out, "price", book.getAttribute("price"));
            tag(out, "introduction", book.getElementsByTagName("introduction").item(0).getTextContent());
            out.append("<ChapterList>");
            for (Element volume : children(book, "volume")) {
                out.append("<ChapterGroup>");
                tag(out, "groupName", volume.getAttribute("name"));
                for (Element c : children(volume, "chapter")) {
                    out.append("<ChapterInfo>");
                    tag(out, "chapterId", c.getAttribute("chapterId"));
                    tag(out, "chapterName", c.getAttribute("name"));
                    out.append("</ChapterInfo>");
                }
                out.append("</ChapterGroup>");
            }
            out.append("</ChapterList><PurchaseList>");
            for (Element product : children(book, "product")) {
                out.append("<ProductInfo>");
                tag(out, "productId", product.getAttribute("productId"));
                tag(out, "productName", product.getAttribute("name"));
                tag(out, "price", product.getAttribute("price"));
                out.append("</ProductInfo>");
            }
            out.append("</PurchaseList><ContentSectionList>");
            for (Element section : children(book, "section")) {
                out.append("<ContentSection>");
                tag(out, "name", section.getAttribute("name"));
                for (Element item : children(section, "item")) {
                    out.append("<ContentItem>");
                    tag(out, "content", item.getTextContent());
                    out.append("</ContentItem>");
                }
                out.append("</ContentSection>");
            }
            out.append("</ContentSectionList></CatalogInfo>");
            return "0";
        }
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").toLowerCase();
        String type = p.get("searchtype");
        List<Element> found = new ArrayList<Element>();
        for (Element book : paperBooks.values()) {
            boolean byName = book.getAttribute("name").toLowerCase().contains(keyword);
            boolean byAuthor = book.getAttribute("author").toLowerCase().contains(keyword);
            if ("1".equals(type) ? byName : "2".equals(type) ? byAuthor : byName || byAuthor) {
                found.add(book);
            }
        }
        tag(out, "totalRecordCount", String.valueOf(found.size()));
        out.append("<ContentList>");
        for (Element book : found) {
            out.append("<ContentInfo>");
            bookInfo(out, book);
            tag(out, "catalogId", book.getAttribute("catalogId"));
            out.append("</ContentInfo>");
        }
        out.append("</ContentList>");
        return "0";
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
        }
        return list;
    }

    /** Keeps a reading position of the user, as another of the user's devices would; for tests. */
    public void addBookmark(String contentId, String chapterId, int position) {
        bookmarks.put("s" + contentId, new String[] {contentId, chapterId, String.valueOf(position)});
    }

    /**
     * The signed-in account's catalog: "8..." for a sign-in with a number (the msisdn header),
     * which the app shows as the number; otherwise the user id.
     */
    private static String accountCatalog(Map<String, String> p) {
        return p.get("x-obletec-msisdn") != null ? "80001" : "00001";
    }

    /** The store's catalogs (stubs/data/catalog.xml's storeCatalog rows), as the sign-in reply lists them. */
    private void storeCatalogs(StringBuilder out) {
        out.append("<CatalogList>");
        for (Element c : storeCatalogs) {
            out.append("<Catalog>");
            tag(out, "catalogID", c.getAttribute("catalogId"));
            tag(out, "parentID", c.getAttribute("parentId"));
            tag(out, "catalogName", c.getAttribute("name"));
            tag(out, "hasChild", "0");
            if (c.hasAttribute("url")) tag(out, "url", c.getAttribute("url"));
            out.append("</Catalog>");
        }
        out.append("</CatalogList>");
    }

    /**
     * The bookmarks of one content (with the content's name, author and type), or of all when
     * contentId is null; the reading places ("s" ids) only in the sync's reply.
     */
    private void bookmarkList(StringBuilder out, String contentId, boolean withSystem) {
        out.append("<BookmarkList>");
        synchronized (bookmarks) {
            for (Map.Entry<String, String[]> e : bookmarks.entrySet()) {
                String[] mark = e.getValue();
                if ((contentId == null || contentId.equals(mark[0]))
                        && (withSystem || !e.getKey().startsWith("s"))) {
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

    /** The previous or next chapter: its id, name, charge mode (2 per chapter, 0 free), fee type and price. */
    private static void neighbour(StringBuilder out, String side, Element c) {
        if (c != null) {
            boolean priced = c.hasAttribute("price");
            tag(out, side + "ChapterId", c.getAttribute("chapterId"));
            tag(out, side + "ChapterName", c.getAttribute("name"));
            tag(out, side + "ChargeMode", priced ? "2" : "0");
            tag(out, side + "FeeType", priced ? "1" : "0");
            if (priced) tag(out, side + "Price", c.getAttribute("price"));
        }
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
            Element book = books.get(name.replace(".txt", "").replace(".meb", ""));
            if (book == null || !"1".equals(book.getAttribute("contentType"))) return null;
            if (name.endsWith(".meb")) return pack(book);
            StringBuilder text = new StringBuilder();
            for (Element c : chapters(book)) {
                text.append(c.getAttribute("name")).append("\n\n").append(c.getTextContent()).append("\n\n");
            }
            return text.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private byte[] key(String contentId) {
        synchronized (keys) {
            if (!keys.containsKey(contentId)) {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                keys.put(contentId, key);
            }
            return keys.get(contentId);
        }
    }

    /**
     * A text book as a packed book: per chapter, its page's HTML (deflated, then encrypted with
     * the book's key, AES/ECB/PKCS5Padding), its images (encrypted, under the chapter id, "/" and
     * their src) and its table; then the index; then the index's offset in 8 bytes.
     */
    private byte[] pack(Element book) throws Exception {
        String cid = book.getAttribute("contentId");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(cid), "AES"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder index = new StringBuilder();
        for (Element c : chapters(book)) {
            String content = c.getTextContent();
            StringBuilder html = new StringBuilder("<html><body>");
            if (content.startsWith("<")) {
                html.append(content);
            } else {
                tag(html, "p", content);
            }
            html.append("</body></html>");
            Matcher img = Pattern.compile("src=\"([^\"]+)\"").matcher(content);
            while (img.find()) {
                String src = img.group(1);
                File picture = new File(filesDir, src.substring(src.lastIndexOf('/') + 1));
                if (picture.isFile()) {
                    byte[] item = cipher.doFinal(Files.readAllBytes(picture.toPath()));
                    index.append("data\t" + c.getAttribute("chapterId") + "/" + src + "\t"
                            + out.size() + "\t" + item.length + "\t1\t" + cid + "\t0\n");
                    out.write(item);
                }
            }
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            DeflaterOutputStream zip = new DeflaterOutputStream(deflated);
            zip.write(html.toString().getBytes("UTF-8"));
            zip.close();
            byte[] item = cipher.doFinal(deflated.toByteArray());
            String table = "content\t" + out.size() + "\t" + item.length + "\t1\t" + cid + "\t1\n"
                    + "page\t" + c.getAttribute("chapterId") + "_1\t0\n";
            out.write(item);
            index.append("chapter\t" + c.getAttribute("chapterId") + "\t" + c.getAttribute("name")
                    + "\t" + cid + "\t" + book.getAttribute("name") + "\t" + out.size() + "\t"
                    + table.getBytes("UTF-8").length + "\n");
            out.write(table.getBytes("UTF-8"));
        }
        long indexOffset = out.size();
        out.write(index.toString().getBytes("UTF-8"));
        new DataOutputStream(out).writeLong(indexOffset);
        return out.toByteArray();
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

    /** Whether dotted version a is above b; no b is below every version. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? toInt(x[i], 0) : 0, n = i < y.length ? toInt(y[i], 0) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }
}
