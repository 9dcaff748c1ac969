package com.obletec.bplusc.presenter.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a cached XML reply into a ResponseData.
 */
public class DocumentParser {

    /**
     * @param fileName names the source in errors only
     */
    public ResponseData parse(InputStream in, String fileName) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, fileName)
                .getDocumentElement();
        return new ResponseData(toElement(root));
    }

    private static ResponseElement toElement(Element element) {
        ResponseElement result = new ResponseElement(element.getTagName());
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.children.add(toElement((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE
                    || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        if (result.children.isEmpty() || text.toString().trim().length() > 0) {
            result.value = text.toString();
        }
        return result;
    }
}
