/*
 * Reads a monthly ticket reply into a MonthlyTicketResult through one shared instance. Both public
 * methods delegate to the same private parse, so vote and purchase replies are read alike.
 */
package com.obletec.bplusc.presenter.manager;

import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.reader.MonthlyTicketResult;

import java.util.ArrayList;

/**
 * Reads the MonthTicketInfo of a monthly ticket reply: after a vote (0) its outcome, after a
 * shortage (7107) the ticket to buy.
 */
public class MonthlyTicketManager {
    private static final MonthlyTicketManager instance = new MonthlyTicketManager();

    public static MonthlyTicketManager getInstance() {
        return instance;
    }

    public MonthlyTicketResult parseSubmitResult(ResponseData data) {
        return parse(data);
    }

    public MonthlyTicketResult parseOrderResult(ResponseData data) {
        return parse(data);
    }

    /**
     * Walks every child of every Response element and returns at the first one holding
     * MonthTicketInfo, reading only that list's first element. Returns null when data is null or
     * no child has ticket info.
     */
    private MonthlyTicketResult parse(ResponseData data) {
        if (data == null) {
            return null;
        }
        for (ResponseElement response : data.getElements("Response")) {
            for (ResponseElement rsp : response.getChildren()) {
                ArrayList<ResponseElement> info = rsp.getChildren("MonthTicketInfo");
                if (info != null) {
                    ResponseElement e = info.get(0);
                    // The six values go in by position, so their order must match
                    // MonthlyTicketResult's constructor.
                    return new MonthlyTicketResult(ContentDocParser.text(e, "contentId"),
                            ContentDocParser.text(e, "monthlyTicketValue"), ContentDocParser.text(e, "rankValue"),
                            ContentDocParser.text(e, "ticketCode"), ContentDocParser.text(e, "ticketName"),
                            ContentDocParser.text(e, "ticketPrice"));
                }
            }
        }
        return null;
    }
}
