package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import java.util.ArrayList;

/**
 * Reads the order id of an order reply (getBookOrder).
 */
public class OrderIdFetcher {

    /**
     * @return the order id, or "-1" when the reply holds none
     */
    public String fetch(ResponseData respData) {
        if (respData != null) {
            ArrayList<ResponseElement> ids = respData.getElements("Response.GetBookOrderRsp.orderId");
            if (!ids.isEmpty() && ids.get(0).getValue() != null) {
                return ids.get(0).getValue();
            }
        }
        return "-1";
    }
}
