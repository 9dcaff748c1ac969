/*
 * Lists a printed book's products, each as a row with its name, its price and an order button. A
 * tap on a button sends an order request for that row's product. The handler passed in receives
 * every order reply.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.BookOrderPresenter;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The ways to buy a printed book, one row each with its price and an order button. An order goes
 * to the store (getBookOrder); its reply (what=30) goes to the page's handler.
 */
public class PurchaseBlock extends ContentListBlock implements View.OnClickListener {
    /**
     * Given to each order request so that its reply reaches the page.
     */
    private final Handler handler;

    public PurchaseBlock(Context context, String title, ArrayList purchaseList, Handler handler) {
        super(context, title, title, new ArrayList<String>(), false);
        this.handler = handler;
        // Each item of the raw list is cast to ProductInfo, so an item of any other type throws
        // ClassCastException while the block is built.
        for (Object item : purchaseList) {
            ProductInfo product = (ProductInfo) item;
            LinearLayout row = new LinearLayout(context);
            TextView text = new TextView(context);
            text.setText(product.getProductName() + "  " + product.price);
            // A width of zero with weight 1 lets the text take the room the button leaves, which
            // keeps each button at the row's end.
            row.addView(text, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button order = new Button(context);
            order.setText(R.string.physical_book_order);
            // The product travels on the button's tag, so one listener serves every row.
            order.setTag(product);
            order.setOnClickListener(this);
            row.addView(order);
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        ProductInfo product = (ProductInfo) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("productId", product.getProductId());
        new BookOrderPresenter(context, handler).sendRequest(bundle);
    }
}
