package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parsed server reply, read by dotted paths from the root such as
 * "Response.GetChapterListRsp.ChapterList.ChapterInfo".
 */
public class ResponseData implements Serializable {
    private static final long serialVersionUID = 1L;

    private ResponseElement root;

    ResponseData(ResponseElement root) {
        this.root = root;
    }

    /**
     * The elements at the end of the path, in document order; empty when none match.
     */
    public ArrayList<ResponseElement> getElements(String path) {
        ArrayList<ResponseElement> found = new ArrayList<ResponseElement>();
        String[] names = path.split("\\.");
        if (root == null || !root.name.equals(names[0])) {
            return found;
        }
        found.add(root);
        for (int i = 1; i < names.length; i++) {
            ArrayList<ResponseElement> next = new ArrayList<ResponseElement>();
            for (ResponseElement element : found) {
                ArrayList<ResponseElement> children = element.getChildren(names[i]);
                if (children != null) {
                    next.addAll(children);
                }
            }
            found = next;
        }
        return found;
    }

    public void clear() {
        root = null;
    }

    public void release() {
        clear();
    }
}
