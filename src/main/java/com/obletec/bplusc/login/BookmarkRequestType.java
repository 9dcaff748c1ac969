package com.obletec.bplusc.login;

/**
 * What a bookmark reply is read for: GetNewBookmark takes the user's bookmarks from the server.
 */
public enum BookmarkRequestType {
    GetNewBookmark
}
