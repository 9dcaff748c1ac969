/*
 * Builds parser nodes from tag names by looking up constructors registered in a static block,
 * where each class supplies its key through a public static ELEMENT field. Unknown names fall back
 * to the "foreign" entry. Created elements and text nodes are reported to a single static observer
 * if one is registered; comments and data nodes are not, and nodes made before registration are
 * never reported.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.content.semantic.Annotation;
import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlHtml;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.elements.presentation.HtmlSpan;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.presentation.HtmlTitle;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Comment;
import com.neusoft.html.parser.nodes.Node;
import com.neusoft.html.parser.nodes.TextNode;
import com.neusoft.html.parser.tree.Tag;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class HtmlElementFactory {
    public static String TAG = HtmlElementFactory.class.getSimpleName();
    /**
     * Maps an ELEMENT string to a (Tag, String, Attributes) constructor; a later class with the
     * same ELEMENT replaces the earlier one.
     */
    private final static Map IMPL_CLASSES = new HashMap();
    /**
     * element observer
     */
    private static ElementObserver mObserver;

    static {
        addClass(ForeignELement.class);
        addClass(HtmlBody.class);
        addClass(HtmlHead.class);
        addClass(HtmlHtml.class);
        addClass(HtmlP.class);
        addClass(HtmlSpan.class);
        addClass(HtmlTitle.class);
        addClass(HtmlImg.class);
    }

    private static void addClass(Class clz) {
        try {
            // The class needs a public static ELEMENT String and a public three-argument
            // constructor; otherwise the stack trace is printed and the class stays unregistered.
            Field field = clz.getField("ELEMENT");
            String str = (String) field.get(null);
            IMPL_CLASSES.put(str, clz.getConstructor(Tag.class, String.class, Attributes.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Comment createComment(String baseUri, String data) {
        Comment ret = new Annotation(data, baseUri);
        return ret;
    }

    public static HtmlDataNode createDataNode(String baseUri, String data) {
        return new HtmlDataNode(data, baseUri);
    }

    public static TextNode createTextNode(String baseUri, String text) {
        HtmlTextNode ret = new HtmlTextNode(text, baseUri);
        if (mObserver != null) {
            mObserver.handleTextNode(ret);
        }
        return ret;
    }

    public static Node elementFromName(Tag elemtnTag, String baseUri, Attributes attributes) {
        Node node = null;
        // A null tag yields a null node and no observer call.
        if (elemtnTag != null) {
            String name = elemtnTag.getName();
            // The name is lowercased before lookup, so "P" and "p" both match a key registered as
            // "p"; keys must be lowercase to match at all.
            Constructor constructor = (Constructor) IMPL_CLASSES.get(name.toLowerCase());
            if (constructor == null) {
                // For example, an unregistered "div" is built as a ForeignELement.
                constructor = (Constructor) IMPL_CLASSES.get("foreign");
            }
            try {
                node = (Node) constructor.newInstance(elemtnTag, baseUri, attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mObserver != null && node != null) {
                // Type checks run before the block-tag check, so an img, body or head element
                // reaches its own handler even when its tag is a block.
                if (node instanceof HtmlImg) {
                    mObserver.handleHtmlImg((HtmlImg) node);
                } else if (node instanceof HtmlBody) {
                    mObserver.handleBody((HtmlBody) node);
                } else if (node instanceof HtmlHead) {
                    mObserver.handleHead((HtmlHead) node);
                } else if (elemtnTag.isBlock()) {
                    mObserver.handleBlock(node);
                } else {
                    mObserver.handleOtherElement(node);
                }
            }
        }
        return node;
    }

    public static void registElmementObserver(ElementObserver observer) {
        // Only one observer slot exists: a new registration replaces the old one, and null turns
        // notifications off.
        mObserver = observer;
    }
}
