/*
 * Relays the outcome of a text message to RecommendBook: c reports it as sent and d as failed, and
 * each goes through onSent, which closes the screen or lets it send again.
 */
package com.obletec.bplusc.reader;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

/**
 * Tells RecommendBook whether its text message was sent.
 */
class RecommendSendCallback extends SmsSendCallback {
    final RecommendBook screen;

    RecommendSendCallback(RecommendBook screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void c(String address, String text) {
        screen.onSent(true);
    }

    @Override
    public void d(String address, String text) {
        screen.onSent(false);
    }
}
