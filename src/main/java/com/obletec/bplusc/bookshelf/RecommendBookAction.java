/*
 * A LoginTask whose execute starts RecommendBook from the shelf's activity, with the extra
 * recommend_style set to 1.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.RecommendBook;

class RecommendBookAction extends LoginTask
{
    final LocalBookShelf shelf;
    
    RecommendBookAction(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void execute()
    {
        Intent i = new Intent(shelf.activity, RecommendBook.class);
        i.putExtra("recommend_style", 1);
        shelf.activity.startActivity(i);
    }

}
