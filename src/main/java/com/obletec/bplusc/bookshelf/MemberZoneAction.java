/*
 * A LoginTask whose execute opens CommonWebPage on a fixed member-zone address passed in the "URL"
 * extra, using the shelf's context. It then clears the shelf's edit mode flag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.web.CommonWebPage;

class MemberZoneAction extends LoginTask
{
    final LocalBookShelf shelf;
    
    MemberZoneAction(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void execute()
    {
        Intent i = new Intent(shelf.context, CommonWebPage.class);
        i.putExtra("URL", "http://wap.bookstore.example/rbc/p/huiyuan.jsp?vt=3");
        shelf.context.startActivity(i);
        shelf.isInEditMode = false;
    }

}
