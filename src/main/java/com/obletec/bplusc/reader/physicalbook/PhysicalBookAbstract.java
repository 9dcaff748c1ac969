/*
 * Shows the abstract screen for a paper book and fills it from a catalog request. onResume puts up
 * a loading hint and calls loadData, which sends the catalog, content, page and block ids plus the
 * channel code through a CatalogInfoPresenter that reports back on the shared handler. buildBlocks
 * then turns bookInfo into an ordered list of blocks: catalog, purchase, price, introduction, an
 * optional chapter preview and one block per non-empty content section. Pulling the list down
 * reloads through the same loadData path. The two popup builders each recreate a bottom-centred
 * menu panel wired to the shared clickListener.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.CatalogInfoPresenter;
import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupHolder;
import com.obletec.bplusc.presenter.model.ContentItem;
import com.obletec.bplusc.presenter.model.ContentSection;
import com.obletec.bplusc.presenter.parser.OrderIdFetcher;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.physicalbook.block.CatalogBlock;
import com.obletec.bplusc.reader.physicalbook.block.ContentBlock;
import com.obletec.bplusc.reader.physicalbook.block.PriceBlock;
import com.obletec.bplusc.reader.physicalbook.block.PurchaseBlock;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;
import com.obletec.bplusc.reader.ui.block.IntroductionBlock;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.norsavio.client.R;

import java.util.ArrayList;

public class PhysicalBookAbstract extends AbsBookAbstract implements PullRefreshListener
{
	/**
	 * Created only in initMainScreen, so it stays null until then; setMainScreenVisible checks for
	 * that.
	 */
	private PullRefreshLayout    mainScreenView; 
	/**
	 * Stays false until the first loadData call, so no earlier loader is cancelled before a
	 * request has been sent.
	 */
	private boolean              loadRequested     = false;
	private LogionLoadingHintView loadingHintView;
	BookInfo                     bookInfo;
	CatalogBlock                 catalogBlock;    // 目录区
	PurchaseBlock                 purchaseBlock;
	private PriceBlock            priceBlock;
	private ContentListBlock      contentListBlock;
	/**
	 * Holds "-1" until resolveOrderId replaces it with the fetched value.
	 */
	String orderId = "-1";
	
	/**
	 * Shared by the login menu and the normal menu, so both panels' item clicks go to the same
	 * listener.
	 */
	protected View.OnClickListener clickListener = new MenuClickListener(this);

	/**
	 * Puts the spannable text in a titled custom view; the only button finishes the activity and
	 * then cancels the dialog.
	 */
	void showAuthDialog(SpannableStringBuilder builder)
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog_no_title, null);
		TextView textView = (TextView) view.findViewById(R.id.alert_text);
		textView.setText(builder);
		// Needed so clickable spans inside the builder respond to taps instead of rendering as
		// plain text.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		DialogBuilder dialogBuilder = new DialogBuilder(
				PhysicalBookAbstract.this, 0, 1);
		dialogBuilder.setTitle(R.string.check_user_auth_message_title_20068);
		dialogBuilder.setCustomView(view)
				.setPositiveButton(R.string.paperbookprice_dialog_button,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
								dialogBuilder.cancel();
							}
						});
		// Back cannot dismiss the dialog, so the positive button, which closes the screen, is the
		// only way out.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}
	
	
	/**
	 * Given to the presenter and to the catalog and purchase blocks, so their results arrive on
	 * this handler.
	 */
	Handler handler = new BookAbstractHandler(this);

	final void loadData()
	{
		// Cancels only a request that was actually sent and that the loader still reports as
		// unfinished; a repeated pull therefore drops the older request.
		if (loadRequested && loader != null && !loader.isFinished())
		{
			loader.cancel();
		}

		loadRequested = true;
		loading = true;

		Bundle bundle = new Bundle();
		final CatalogInfoPresenter request = new CatalogInfoPresenter(context, handler);
		// isFinished reads the shared loading flag, so the loader counts as finished only once
		// that flag is cleared; cancel releases the presenter captured above.
		loader = new Loader()
		{
			public boolean isFinished()
			{
				return !loading;
			}

			public void cancel()
			{
				request.release();
			}
		};
		// All four ids and the channel code go into one bundle, which sendRequest receives in a
		// single call.
		bundle.putString("catalogId", catalogId);
		bundle.putString("contentId", contentId);
		bundle.putString("pageId", pageId);
		bundle.putString("blockId", blockId);
		bundle.putString("channelCode", FileUtils.getChannelCode());
		request.sendRequest(bundle);

	}

	/**
	 * Passes the flag to refreshComplete to end the pull animation; does nothing before
	 * initMainScreen has run.
	 */
	public void setMainScreenVisible(boolean bool)
	{
		if (mainScreenView != null)
		{
			mainScreenView.refreshComplete(bool);
		}
	}

	@Override
	protected void initMainScreen()
	{
		super.initMainScreen();
		// This activity is registered as the refresh listener, so a pull gestures ends in
		// pullRefreshStart.
		mainScreenView = new PullRefreshLayout(this, parent, content, this);
		container.addView(mainScreenView);
	}

	@Override
	protected void buildBlocks()
	{
		// Reads bookInfo with no null check, so bookInfo must be set before this runs.
		ArrayList<ContentSection> sections;
		ContentSection list_contentitem;
		String sectionName;
		// 目录区
		catalogBlock = new CatalogBlock(PhysicalBookAbstract.this,
				bookInfo.getBookName(), bookInfo, pageId, blockId, handler);
		blocks.add(catalogBlock);
		
		ArrayList purchaselist = bookInfo.getPurchaseList();
		//订单状态区
		purchaseBlock = new PurchaseBlock(this,getString(R.string.bookabstract_physical_purchase),purchaselist,handler);
		blocks.add(purchaseBlock);
		
      // 价格区
		priceBlock = new PriceBlock(this, bookInfo, pageId, blockId);
		blocks.add(priceBlock);
		
		// 简介区
      introductionBlock = new IntroductionBlock(this, getString(R.string.abstract_introduction), false, bookInfo, pageId, blockId);
			blocks.add(introductionBlock);
		//目录区
		if ( bookInfo.getChapterCount() > 0)
		{
			ArrayList<Object> arr = new ArrayList<Object>();

			ArrayList<Object> arr_Main = new ArrayList<Object>();
			ChapterGroupHolder group = new ChapterGroupHolder();
			group.setChapterCount(bookInfo.getChapterCount());
			group.setChapterData(bookInfo.getChapterData());
			ArrayList<ChapterGroup> arraychaptergroup = group.getChapterGroups();

			boolean more = false;
			ChapterGroup captergroup = null;
			if (arraychaptergroup != null)
			{
				int groupCount = arraychaptergroup.size();
				int count = 3;
				int row = 0;
				// take at most three chapters in total for the preview
				for (int index = 0; index < groupCount; index++)
				{
					if (arraychaptergroup.get(index).getChapters().size() <= 3)
					{
						count = arraychaptergroup.get(index).getChapters().size();
					}
					else
					{
						count = 3;
					}

					row += count;
					if (row > 3)
					{
						count = 3 - (row - count);
					}
					for (int childIndex = 0; childIndex < count; childIndex++)
					{
						arr_Main.add(arraychaptergroup.get(index).getChapters()
								.get(childIndex));
					}

					if (row >= 3)
					{
						break;
					}
				}
				int nums = 0;
				// Counts every chapter across all groups; more is true only when the total exceeds
				// three, that is when the preview cannot show them all.
				for (int index = 0; index < groupCount; index++)
				{
					for (int childIndex = 0; childIndex < arraychaptergroup
							.get(index).getChapters().size(); childIndex++)
					{
						captergroup = arraychaptergroup.get(index);
						nums++;
						arr.add(captergroup.getChapters().get(childIndex));
					}
				}
				if (nums > 3)
				{
						more = true;
				}
			}

			contentListBlock = new ContentListBlock(PhysicalBookAbstract.this, bookInfo.getBookName(),
				getString(R.string.abstract_contentlist_2),arr_Main, more);
			blocks.add(contentListBlock);
		}
		
		sections = bookInfo.getContentSections();
		if (sections != null)
		{
			// Each section gets its own lists: arr holds every item's content and
			// more_trial_content only the first three.
			for (int commentsindex = 0; commentsindex < sections.size(); commentsindex++)
			{
				list_contentitem = sections.get(commentsindex);
				ArrayList<Object> arr = new ArrayList<Object>();
				ArrayList<Object> more_trial_content = new ArrayList<Object>();
				sectionName = list_contentitem.getName();
				ArrayList<ContentItem> comics = list_contentitem.getItems();
				if (comics != null)
				{
					for (int pageIndex = 0; pageIndex < comics.size(); pageIndex++)
					{
						ContentItem item = (ContentItem) comics.get(pageIndex);
						arr.add(item.getContent());
						if(pageIndex<3)
						    more_trial_content.add(item.getContent());
					}
				}
				// A section with a null or empty item list adds no block and does not change
				// contentCount.
				if (arr.size() != 0)
				{
					contentCount += arr.size();
					ContentBlock contentblocks = null;
					// For 5 items the block gets the 3-item preview, the more flag and the full
					// list; for 3 or fewer it gets the full list and no flag.
					if (arr.size() > 3)
					{
						contentblocks = new ContentBlock(PhysicalBookAbstract.this, sectionName,
								more_trial_content,true,comics,pageId,blockId,arr);
					}
					else
					{
						contentblocks = new ContentBlock(PhysicalBookAbstract.this, sectionName, arr,false,comics,pageId,blockId);
					}
					blocks.add(contentblocks);
				}
			}
		}
	}

	@Override
	protected void refreshHeader()
	{
		super.refreshHeader();

		// Set after super.refreshHeader so the book name is the title that remains.
		titleView.setText(bookInfo.getBookName());
	}
	
	@Override
	protected void showLoginPopup()
	{
		// Any existing panel is discarded, so the null check below always passes and the panel is
		// rebuilt on every call.
		if (menuPanel != null)
		{
			menuPanel = null;
		}
		if (menuPanel == null)
		{
			// Login selects menu type 33 and logout type 47; any other option leaves menuCode at
			// its previous value.
			switch (LoginHelper.getLoginMenuOption())
			{
				case OPTION_LOGIN:
				{
					menuCode = 33;
				}
				break;
				case OPTION_LOGOUT:
				{
					menuCode = 47;
				}
				break;
			}
			menuItem = new CenterMenuItem();
			menuItem.setType(menuCode);
			menuPanel = new CenterMenuPanel(context, menuItem.getIcons(), menuItem.getLabels(), menuItem.getItemTags());
			menuPanel.setVisibility(View.VISIBLE);
			// Both branches select the first item, so the login state does not change the
			// selection.
			switch (LoginHelper.getLoginMenuOption())
			{
				case OPTION_LOGIN:
					menuPanel.setSelection(0);
				break;
				case OPTION_LOGOUT:
					menuPanel.setSelection(0);
				break;
			}
			menuPanel.setWindowManager(this.getWindowManager());
			// Stores panel width, wrap-content height, an application panel type and a transparent
			// format in the inherited layoutParams, anchored at bottom centre.
			layoutParams = new WindowManager.LayoutParams(menuPanel.getPanelWidth(context), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
			layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			menuPanel.setOnItemClickListener(clickListener);
		}
	}
	/**
	 * Same rebuild as the login popup but always with menu type 25 and no preselected item.
	 */
	@Override
	protected void showPopup()
	{
		if (menuPanel != null)
		{
			menuPanel = null;
		}
		if (menuPanel == null)
		{
			menuItem = new CenterMenuItem();
			menuItem.setType(25);
			menuPanel = new CenterMenuPanel(context, menuItem.getIcons(), menuItem.getLabels(), menuItem.getItemTags());
			menuPanel.setVisibility(View.VISIBLE);
			menuPanel.setWindowManager(this.getWindowManager());
			layoutParams = new WindowManager.LayoutParams(menuPanel.getPanelWidth(context), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
			layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			menuPanel.setOnItemClickListener(clickListener);
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the hint view reference once the activity is destroyed.
		loadingHintView = null;
	}

	@Override
	protected void onResume()
	{
		// A new hint view is inflated on every resume; it replaces the content and a load starts
		// only when no load is in progress, so resuming during a request does not send a second
		// one.
		loadingHintView = (LogionLoadingHintView) LayoutInflater.from(context)
				.inflate(R.layout.logion_loading_data_hint, null);
		if (!loading)
		{
			setContentView(loadingHintView);
			loadData();
		}
		super.onResume();
	}
	
	@Override
	public void pullRefreshStart()
	{
		// Reuses loadData, which cancels any unfinished earlier request first.
		loadData();
	}
	void resolveOrderId(ResponseData respData)
	{
			OrderIdFetcher fetcher = new OrderIdFetcher();
			// Overwrites orderId with whatever the fetcher extracts from the response.
			orderId = fetcher.fetch(respData);
	}

}
