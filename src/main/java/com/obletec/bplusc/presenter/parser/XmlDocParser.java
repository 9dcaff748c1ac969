package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.Logger;

import java.io.FileInputStream;

/**
 * Reads a cached reply file by its path.
 */
public class XmlDocParser {

    /**
     * @return the reply, or null when the file is missing or not XML
     */
    public static ResponseData parse(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return new DocumentParser().parse(in, path);
        } catch (Exception e) {
            Logger.log("XmlDocParser", "parse " + path + " : " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
