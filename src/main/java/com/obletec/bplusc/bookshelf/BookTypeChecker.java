package com.obletec.bplusc.bookshelf;

/**
 * What a content type ("1" book, "2" comic, "3" magazine, "5" audio book, "6" picture book,
 * "7" newspaper) means on the shelf.
 */
public class BookTypeChecker {

    /**
     * Audio books come in chapters that are downloaded and played one by one.
     */
    public static boolean isSerial(String contentType) {
        return "5".equals(contentType);
    }

    /**
     * Magazines, picture books and newspapers name no author.
     */
    public static boolean isAuthorlessType(String contentType) {
        return "3".equals(contentType) || "6".equals(contentType) || "7".equals(contentType);
    }

    /**
     * True for the types that a reader of the app opens.
     */
    public static boolean isOpenable(String contentType) {
        return "1".equals(contentType) || "2".equals(contentType) || "3".equals(contentType)
                || isSerial(contentType) || isAuthorlessType(contentType);
    }
}
