/*
 * Builds a list block for one chapter of a book and starts that chapter's download. The
 * constructor records the ids, the chapter taken from the ChapterItem, and the display flags, then
 * wires the list in setupListView. setBookInfo supplies the name, author, logo and charge mode
 * that startDownload later packs into a Bundle for DownloadContentController. The two LoginTask
 * callbacks rerun the download after a login completes. applyFocusStyle and setNightMode recolour
 * internalLineLayout, which createView looks up from the inflated layout.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.view.BaseSearchView;
import com.norsavio.client.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BookChapterListBlock extends BaseSearchView{
	/**
	 * Shared by all instances, yet each constructor overwrites it from a dimension resource, so
	 * the last block built sets the value every instance uses in computeListWidth.
	 */
	static int interspace = 5;
	LinearLayout internalLineLayout;
	LinearLayout bottomLineLayout;
	TextView titleView;
	TextView subtitleView;
	Button downloadButton;
	ImageView coverView;
	ChapterItem presenter;
	Context context;
	String contentId;
	String shareUrl;
	String coverUrl;
	private String contentName;
	private String authorName;
	private String chapterId;
	private String chapterName;
	String bookId;
	int mode;
	private float coverWidth;
	private float coverHeight;
	boolean showDetail;
	public boolean clickable = false;
	/**
	 * Set when the block heads a reader's chapter list.
	 */
	public boolean showInChapterList;
	static int downButtonWidth = 75;
	private boolean showPrice;
	String contentType;
	boolean highlighted = false;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * When a login completes, refresh runs the download again; a cancelled login changes nothing.
	 */
	LoginTask loginListener = new LoginTask() {
		@Override
		public void execute() {
			refresh();
		}

		@Override
		public void onCancel() {
			// do nothing here
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	
	/**
	 * Call before startDownload. Until then contentName, authorName and chargeMode are null, so
	 * the map carries nulls and the charge mode falls back to "0"; bigLogo keeps the value the
	 * constructor gave it.
	 */
	public void setBookInfo(String contentName, String authorName, String bigLogo, String chargeMode) {
		this.contentName = contentName;
		this.authorName = authorName;
		this.bigLogo = bigLogo;
		this.chargeMode = chargeMode; 
	}
	
	public BookChapterListBlock(Context context, String titleUrl,
			String bookId, String contentId,
			ChapterItem presenter, boolean isLandscape, boolean canClick,
			String contentType, String bigLogo, String coverUrl, boolean highlighted) {
		super(context, titleUrl, false, coverUrl);
		this.context = context;
		this.bigLogo = bigLogo;
		mode = 1;
		this.presenter = presenter;
		this.bookId = bookId;
		this.contentId = contentId;
		showPrice = isLandscape;
		showDetail = canClick;
		this.contentType = contentType;
		this.highlighted = highlighted;
		// The float pixel sizes are truncated by the int casts.
		interspace = (int)this.hostContext.getResources().getDimension(R.dimen.Latest_Update_Image_Interspacce);
		downButtonWidth = (int)this.hostContext.getResources().getDimension(R.dimen.bookChapterList_downButton_width);

		// The chapter id and name are copied once here, so later changes to the presenter are not
		// seen; a null presenter throws at this point.
		this.chapterId = presenter.chapterId;
		this.chapterName = presenter.chapterName;
		
		// Runs last so that highlighted and showPrice are already set when the list and its
		// adapters read them.
		setupListView();
	}
	
	public BookChapterListBlock(Context context, String titleUrl,
			String bookId, String contentId,
			ChapterItem presenter, boolean isLandscape, boolean canClick,
			String contentType, String bigLogo, String coverUrl, String shareUrl, float coverWidth, float coverHeight, String imageUrl, boolean highlighted) {
		// The base view gets imageUrl as its cover, while coverUrl, shareUrl and the cover size
		// are only stored on this block afterwards.
		this(context, titleUrl, bookId, contentId, presenter, isLandscape, canClick, contentType, bigLogo, imageUrl, highlighted);
		this.coverUrl = coverUrl;
		this.shareUrl = shareUrl;
		this.coverWidth = coverWidth;
		this.coverHeight = coverHeight;
	}
	
	private void setupListView() {
		// Highlighted blocks get a fixed light-grey background, and applyFocusStyle leaves them
		// alone so focus changes never overwrite it.
		if(highlighted) {
			LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.interal_line_list);
			layout.setBackgroundDrawable(new ColorDrawable(0xffe3e3e3));
		}
		
		ListView listView = (ListView) contentView.findViewById(R.id.block_inner_list_bookabstract);
		listView.setFocusable(false);
		// Both adapters are built with the same showPrice flag; the ListView displays this one,
		// while the listAdapter field keeps the other.
		ChapterListAdapter adapter = new ChapterListAdapter(this, context, showPrice);
		listAdapter = new ChapterListBlockAdapter(this, context, showPrice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				// Every touch calls performClick. Returning true for ACTION_MOVE consumes move
				// events so the list does not scroll on its own; other actions return false and
				// reach the ListView.
				return event != null && MotionEvent.ACTION_MOVE == event.getAction();
			}
		});
	}
	
	final int computeListWidth() {
		int result;
		// 2 is Configuration.ORIENTATION_LANDSCAPE. For example, a landscape width of 600 px with
		// interspace 5 gives 595.
		if(context.getResources().getConfiguration().orientation == 2) {
			result = (int)context.getResources().getDimension(R.dimen.bookChapterList_screen_land_width);
		} else {
			result = (int)context.getResources().getDimension(R.dimen.bookChapterList_screen_port_width);
		}
		
		return result - interspace;
	}
	
	String bigLogo;
	private String chargeMode;
	public void applyFocusStyle(boolean hasFocus) {
    	// Highlighted blocks keep their grey background. Others show dark lines while focused and
    	// light lines otherwise.
    	if(!highlighted) {
    		if(hasFocus) {
            	internalLineLayout.setBackgroundColor(0xff494444);
            	bottomLineLayout.setBackgroundColor(0xff494444);
            } else {
            	internalLineLayout.setBackgroundColor(0xffdadada);
            	bottomLineLayout.setBackgroundColor(0xffdadada);
            }
    	}
	}
	
	/**
	 * Night mode darkens the block's background.
	 */
	public void setNightMode(boolean night) {
		internalLineLayout.setBackgroundColor(night ? 0xff111111 : 0xfff3f3f3);
	}
	
	/**
	 * Package-private alias used by the login callback; it simply restarts the download.
	 */
	final void refresh() {
		startDownload();
	}
	
	public void startDownload() {
		Map<String, String> map = new HashMap<String, String>();
	    map.put("contentID", contentId);
	    map.put("contentName", contentName);
	    map.put("authorName", authorName);
	    map.put("bigLogo", bigLogo);
	    // A missing charge mode falls back to "0"
	    if (chargeMode == null || "".equals(chargeMode) || "null".equalsIgnoreCase(chargeMode)) {
	    	map.put("chargeMode", "0");
	    } else {
	    	map.put("chargeMode", chargeMode);
	    }
	    map.put("contentType", contentType);
	    map.put("chapterID", chapterId);
	    map.put("chapterName", chapterName);
	    Bundle bundle = new Bundle();
	    // HashMap implements Serializable, so this cast always succeeds.
	    bundle.putSerializable("DownloadParams", (Serializable) map);
	    bundle.putInt("DownloadType", 1);

		DownloadContentController.getInstance(context).startDownload(bundle);
	}
	
	@Override
	public void release() {
		
	}
	
	/**
	 * Retries the download once a login completes; cancelling skips it.
	 */
	LoginTask downloadCallback = new LoginTask() {

        @Override
        public void execute() {
        	startDownload();
        }

        @Override
        public void onCancel() {
            // do nothing
        }
    };

	@Override
	protected void createView() {
		// internalLineLayout is found here so the focus and night-mode methods can recolour it.
		contentView = (LinearLayout) inflater.inflate(R.layout.double_line_list_bookchapterlist, null);
		internalLineLayout = (LinearLayout)contentView.findViewById(R.id.interal_line_list);
	}

}
