/*
 * Holds the six strings of one reply, set in the constructor and read through getters. The fields
 * are package-private and not final, so classes in this package can still change them.
 */
package com.obletec.bplusc.reader;

/**
 * A monthly ticket reply: the vote's outcome, or, when tickets run short, the ticket to buy.
 */
public class MonthlyTicketResult {
    String contentId;
    String monthlyTicketValue;
    String rankValue;
    /**
     * ticketCode, ticketName and ticketPrice describe the ticket to buy. BookReader reads the code
     * and the price after a 7107 reply.
     */
    String ticketCode;
    String ticketName;
    String ticketPrice;

    public MonthlyTicketResult(String contentId, String monthlyTicketValue, String rankValue,
            String ticketCode, String ticketName, String ticketPrice) {
        this.contentId = contentId;
        this.monthlyTicketValue = monthlyTicketValue;
        this.rankValue = rankValue;
        this.ticketCode = ticketCode;
        this.ticketName = ticketName;
        this.ticketPrice = ticketPrice;
    }

    public String getContentId() {
        return contentId;
    }

    public String getMonthlyTicketValue() {
        return monthlyTicketValue;
    }

    public String getRankValue() {
        return rankValue;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }
}
