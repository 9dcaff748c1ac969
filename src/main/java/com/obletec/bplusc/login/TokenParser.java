package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

/**
 * Reads the token of a token reply.
 */
class TokenParser {

    /**
     * @return the reply's token, or null when it holds none
     */
    String parseToken(ResponseData data) {
        if (data != null) {
            for (ResponseElement response : data.getElements("Response")) {
                for (ResponseElement rsp : response.getChildren()) {
                    String token = ContentDocParser.text(rsp, "token");
                    if (token != null) {
                        return token;
                    }
                }
            }
        }
        return null;
    }
}
