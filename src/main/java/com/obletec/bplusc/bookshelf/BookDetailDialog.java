/*
 * Shows a detail dialog for one downloaded book item: its name, an author parsed from its title, a
 * type label, its progress and a delete button. The constructor only stores the context, item and
 * callback. The views are inflated and filled later, in onCreate through init and setupContent, so
 * nothing is built until the dialog is created. The delete button's listener reads the
 * package-private callback field, and the key listener installed in init consumes the search key.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

public class BookDetailDialog extends AlertDialog 
{
    private Context context;
    /**
     * Package-private so BookDetailClickListener can read it; it may be null, and then delete
     * clicks do nothing.
     */
    BookDetailCallback callback;
    private  DownloadData bookItem;

    /**
     * Created in the field initializer with this as its dialog, so it already exists when
     * setupContent attaches it to the delete button.
     */
    protected View.OnClickListener deleteListener = new BookDetailClickListener(this);
    
    public BookDetailDialog(Context context, DownloadData item, BookDetailCallback callback)
    {
        super(context);
        this.context  = context;
        this.bookItem = item;
        this.callback = callback;
    }
    
    // initialization
    private void init() {
        // cancel on outside touch and swallow the search key
        this.setCanceledOnTouchOutside(true);
        setOnKeyListener(new BookDetailKeyListener(this));
        setupContent();
    }
    
    /**
     * Maps the content type codes 1, 2, 3, 5 and 6 to their localized label strings. Any other
     * value is returned as it came, so an unmapped code such as "4" is shown as the raw code.
     */
    private String bookTypeName(String type) {
    	if ("1".equals(type)) {
			type = context.getResources()
					.getString(R.string.local_type_book);
		} else if ("2".equals(type)) {
			type = context.getResources()
					.getString(R.string.local_type_comic);
		} else if ("3".equals(type)) {
			type = context.getResources()
					.getString(R.string.local_type_magazine);
		} else if ("5".equals(type)) {
			type = context.getResources()
					.getString(R.string.local_type_listen);
		} else if ("6".equals(type)) {
			type = context.getResources()
					.getString(R.string.local_type_image);
		}
    	
    	return type;
    }
    
    // add content to the dialog box
    private void setupContent() {

        Resources res = context.getResources();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The dialog width is four fifths of the screen, using integer division; for example, 720
        // px gives 720 - 144 = 576 px. The height wraps the content.
        int width = screenWidth - screenWidth/5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
       
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout content = (LinearLayout)inflater.inflate(R.layout.local_book_detial_dialog, null);
        
        this.setContentView(content, params);
        
        TextView  bookName  = (TextView)content.findViewById(R.id.book_name);
        TextView  author    = (TextView)content.findViewById(R.id.author);
        TextView  type      = (TextView)content.findViewById(R.id.type);

        LinearLayout progressLayout =   (LinearLayout)content.findViewById(R.id.progress_layout);
        TextView     progressText   =   (TextView)content.findViewById(R.id.progress_text);

        Button delButton = (Button)content.findViewById(R.id.delete);
        delButton.setOnClickListener(deleteListener);
        
        bookName.setText(this.bookItem.contentName);
        
        // extract author name from title if applicable
        String authorName = this.extractAuthor(this.bookItem.title);        
        // The author line is hidden when no parenthesized name was found, or when BookTypeChecker
        // marks the content type as authorless, even if the title holds a name.
        if(StringUtils.isEmpty(authorName) || BookTypeChecker.isAuthorlessType(this.bookItem.contentType))
        {
        	author.setText("");
        	author.setVisibility(View.GONE);
        }
        else
        {
        	author.setText(res.getString(R.string.local_book_author)+" "+authorName);
        	author.setVisibility(View.VISIBLE);
        }
        
        String bookType = bookTypeName(bookItem.contentType);
        if(StringUtils.isEmpty(bookType))
        {
        	type.setText("");
        	type.setVisibility(View.GONE);
        }
        else
        {
            type.setText(res.getString(R.string.local_book_format)+" "+bookType);
        }           
        
        // An empty progress string shows "0.0%" only when state is -1, and any other state hides
        // the progress row. A non-empty progress string is shown exactly as stored.
        if(StringUtils.isEmpty(bookItem.progress))
        {
            if(bookItem.state==-1)
            {
                progressText.setText("0.0%");
                progressLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                progressText.setText("");
                progressLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            progressText.setText(bookItem.progress);
            progressLayout.setVisibility(View.VISIBLE);
        }  
    }
    
    // extract the author name from the last pair of parentheses
    public String extractAuthor(String str) 
    {
        // The last '(' and the last ')' are found independently; for example, "Some Title ( Anon
        // )" gives "Anon". An empty title, a missing bracket, or a ')' that comes before the '('
        // yields the empty string.
        String authorName = "";
        if(!StringUtils.isEmpty(str))
        {
	        int start = str.lastIndexOf("(");
	        int end = str.lastIndexOf(")");
	        if (start != -1 && end > start) 
	        {
	            authorName = str.substring(start + 1, end).trim();
	        }
        }
        return authorName;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // init runs after super.onCreate, so the content set by setupContent is applied to the
        // already created dialog window.
        super.onCreate(savedInstanceState);
        init();
    }
}
