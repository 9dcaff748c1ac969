/*
 * A LoginTask whose execute starts the CommentIssue activity from the shelf's activity, with no
 * extras attached to the Intent.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.ui.CommentIssue;

class CommentIssueAction extends LoginTask
{
    final LocalBookShelf shelf;
    
    CommentIssueAction(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void execute()
    {
        Intent i = new Intent(shelf.activity, CommentIssue.class);
        shelf.activity.startActivity(i);
    }

}
