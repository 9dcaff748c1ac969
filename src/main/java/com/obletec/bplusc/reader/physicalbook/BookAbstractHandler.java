package com.obletec.bplusc.reader.physicalbook;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.presenter.parser.CatalogInfoParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

/**
 * The store's replies to a printed book's page: the book (what=21, getCatalogInfo), shown as the
 * page's blocks, and an order (what=30, getBookOrder). Only "0" is a success; 20068 asks the user
 * to confirm who they are; any other code is shown as its message.
 */
class BookAbstractHandler extends Handler {
    final PhysicalBookAbstract owner;

    BookAbstractHandler(PhysicalBookAbstract owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        String code = String.valueOf(msg.arg1);
        if (msg.what == 21) {
            owner.loading = false;
            BookInfo book = "0".equals(code) ? CatalogInfoParser.parse((ResponseData) msg.obj) : null;
            owner.setMainScreenVisible(book != null);
            if (book != null) {
                owner.bookInfo = book;
                owner.showBlocks();
            } else {
                Toast.makeText(owner, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == 30) {
            if ("0".equals(code)) {
                owner.resolveOrderId((ResponseData) msg.obj);
                Toast.makeText(owner, owner.getString(R.string.physical_book_ordered, owner.orderId),
                        Toast.LENGTH_SHORT).show();
            } else if ("20068".equals(code)) {
                owner.showAuthDialog(new SpannableStringBuilder(ErrorMessages.getMessage(code)));
            } else {
                Toast.makeText(owner, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
