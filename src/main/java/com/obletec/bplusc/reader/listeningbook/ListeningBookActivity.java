/*
 * Runs the audiobook playback screen. It reads the book and chapter from the launching intent,
 * then checks the download database to decide how the chapter plays: a finished local file goes
 * through OfflinePlayer, anything else is streamed through DownloadListener. The seek bar, time
 * labels and prev/play/next buttons follow whichever player is active. Presenters share
 * mainHandler, and their replies enter handleResult, which lets handleCommonStatus take shared
 * statuses before routing by token to the chapter-info, purchase, bookmark, favorite and catalog
 * handlers. onCreate must build presenters, read the intent and create views before
 * startPlaybackFlow, and onNewIntent tears both players down and repeats that sequence for another
 * chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.GridLayoutConfig;
import com.obletec.bplusc.bookshelf.OfflineBookManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.CatalogInfoPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.ReaderContentPresenter;
import com.obletec.bplusc.presenter.ReaderType;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.SystemBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.ChapterDocumentManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ListeningBookReaderView;
import com.obletec.bplusc.reader.ReaderCallbacks;
import com.obletec.bplusc.reader.ReaderInitializer;
import com.obletec.bplusc.reader.ReaderRootLayout;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListeningBookActivity extends CMActivity implements
		ReaderCallbacks {

	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy only while it still refers
	 * to that instance; getInstance hands it to other classes.
	 */
	public static ListeningBookActivity instance;
	/**
	 * Static, so it outlives a single instance. Set when a metaReceiver is registered and cleared
	 * when one is unregistered.
	 */
	private static boolean receiverRegistered;
	/**
	 * productType, promotionType and catalogId are static, so values given to the static setters
	 * are shared by every instance. onSubscribeSuccess reads productType, and subscribeCatalog
	 * sends the other two.
	 */
	private static String productType = null;
	static String promotionType = null;
	static String catalogId = null;

	private ListeningBookVoiceBar voiceView;
	private GridLayoutConfig coverSizeProvider;
	/**
	 * streamPlayer is the player while isOnline is true and playerService while it is false. Every
	 * position read in this class picks one of the two by that flag.
	 */
	DownloadListener streamPlayer;
	OfflinePlayer playerService;
	private LinearLayout mListeningLayout;
	SeekBar mProgress;
	private ImageView bookImage;
	Button playButton;
	TextView startTimeView;
	private TextView endTimeView;
	private TextView chapterNameView;
	private TextView durationView;
	private Button prevButton;
	private Button nextButton;
	/**
	 * Path handed to a player: the play URL from chapter info when streaming, or the downloaded
	 * file path set by loadChapterFromDatabase.
	 */
	String localPath;
	/**
	 * Offline track length as last read by updateTrackInfo; it becomes the end-time label when an
	 * offline chapter finishes.
	 */
	long duration;
	String contentId;
	/**
	 * Read from the intent and passed unchanged to the product screen and to the order request.
	 */
	private String chapterFetchRemaining;
	String chapterId;
	private String bookDesc;
	Context mContext;
	int counter;
	TitleBar titleBar;

	private ChapterInfoPresenter bookmarkPresenter;
	private AddUserBookmarkPresenter positionPresenter;
	private SystemBookmarkPresenter offsetReportPresenter;
	private ReaderContentPresenter orderPresenter;
	private ContentPresenter contentPresenter;
	private FavoritePresenter favoritePresenter;
	private CatalogInfoPresenter catalogPresenter;

	/**
	 * Package-visible values that subscribeCatalog copies into its request as they stand.
	 */
	int subscribeCounter;
	private int coverWidth;

	/** item target cover height */
	private int coverHeight;
	String simsi;
	String stoken;
	private SubscribeCatalogPresenter subscribeCatalogPresenter;
	ChapterListView chapterListView;
	private ListeningBookReaderView readerView;
	ListeningBookScrollableIndicatorBar indicatorBar;
	private ArrayList<BookmarkItem> bookmarkList;
	private CenterMenuPanel overlayView;
	private CenterMenuItem popupView;
	private String pageId;
	private String blockId;
	private String prevChapterId;
	private String nextChapterId;
	private TextViewMultilineEllipse bookDescView;
	long lastUpdateTime;
	/**
	 * Set when the end-of-chapter dialog is built. The chapter switch methods clear it and remove
	 * that dialog, so the next showDialog rebuilds it with the new neighbouring chapters.
	 */
	private boolean dialogPending;
	private Intent pendingIntent;

	/** position of the user bookmark that was added last */
	private int mOldOffset;
	protected String chapterName;
	protected String bookName;
	DisplayMetrics displayMetrics;
	BroadcastReceiver audioFocusReceiver;
	BroadcastReceiver headsetReceiver;
	public DialogBuilder readAgainDialog;
	public DialogBuilder readAgainQuestionDialog;
	public ReaderRootLayout rootLayout;
	private final int SHOW_DIALOG_ID = 1;

	/* whether auto play the next chapter */
	boolean autoPlayNext = false;
	/**
	 * Private and never reassigned in this class, so showContinueListenDialog always stores 1.
	 */
	private int continueOption = 1;
	/**
	 * Refreshed by updateControlsAfterPrepare from nextChapterId. The end-of-chapter branch reads
	 * it offline to decide whether auto-play has a target.
	 */
	public boolean hasNextChapter = true;

	/** favorite this contentId or not **/
	List<String> favoriteIds = null;
	/**
	 * Item for the current chapter. It comes from a chapter-info reply or is built from the
	 * download record, and its previous/next ids and names drive chapter switching and the end
	 * dialog.
	 */
	protected ChapterItem chapterInfo = null;
	/**
	 * Playback position, first taken from the CHAPTER_NUM_TAG extra. Players open or play from it,
	 * the save methods overwrite it with the live position, and a chapter switch resets it to 0.
	 */
	protected int offset = 0;
	/**
	 * Last non-negative duration seen, or -1 while none is known. It is shown as the end time
	 * whenever the player reports a negative duration.
	 */
	private long cachedDuration = -1L;
	/**
	 * True streams the chapter. loadChapterFromDatabase sets it to false only when a finished
	 * download of the current chapter exists on disk.
	 */
	protected boolean isOnline = true;
	protected String chargeMode = null;
	private int activityState = 0;

	/** A flag that determines whether the chapter info has been fetched. */
	protected boolean chapterInfoLoaded = false;
	/**
	 * Gate for automatic saves. It is cleared while the product screen is open or after an
	 * unparsable chapter reply, and set again when a chapter reply or a catalog subscription
	 * arrives.
	 */
	private boolean autoMarkEnabled = true;
	/**
	 * Set to the inverse of isOnline by loadChapterFromDatabase and passed to the chapter list.
	 */
	private boolean downloadFlag = false;
	protected String bigLogoUrl = null;
	protected String smallLogoUrl = null;
	protected LoadingDialog loadingView = null;
	protected Dialog progressDialog = null;

	/** flag if we cannot do anything */
	boolean cancelled = false;

	/** use this flag to check which "back" button user pressed **/
	private boolean backKeyPressed = false;

	/** record the touching x and y coordinate */
	private float touchX = -1.0F;
	private float touchY = -1.0F;
	/**
	 * Together with the screen size, these three dimensions describe the rectangle that
	 * dispatchTouchEvent treats as the vertical volume bar.
	 */
	private int verticalSeekBarMarginBottom = 0;
	private int verticalSeekBarWidth = 0;
	private int verticalSeekBarHeight = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int screenDensityDpi = 0;
	protected boolean reserved = false;
	/**
	 * Read from BSVIEW_FLAG. It decides three things: whether startPlaybackFlow may reuse held
	 * chapter info, whether onCreate closes the loading dialog, and whether exitToPreviousView
	 * broadcasts the order number.
	 */
	private boolean fromBookShelf = false;
	/**
	 * Set by pauseForInterruption only when it actually paused a player, so
	 * resumeAfterInterruption never starts playback that was already stopped.
	 */
	private boolean pausedByLifecycle = false;
	/**
	 * Same rule for audio focus: set only when a focus loss paused a playing player, and cleared
	 * once focus returns.
	 */
	private boolean pausedByFocusLoss = false;
	boolean pausedByUser = false;
	/**
	 * Set when unplugging the headset paused playback, so plugging it back in resumes it.
	 */
	boolean pausedByHeadset = false;
	/**
	 * False until the product screen has been opened once for a 2016 reply. After that, a 2016
	 * reply whose price equals confirmedPrice orders directly instead of opening the screen again.
	 */
	private boolean productInfoShown = false;
	/**
	 * confirmedPrice takes subscribePrice when a content subscription succeeds. subscribePrice is
	 * the price the product screen returned with result code 2.
	 */
	private String confirmedPrice = null;
	private String subscribePrice = null;
	/**
	 * True while an order is sent without the product screen; it suppresses the success toast in
	 * handleSubscribeContentResult.
	 */
	private boolean autoSubscribing = false;
	ProductInfo productInfo = null;
	protected String bookmarkId = null;

	/** handle message in message loop */
	private Handler mainHandler = new ListeningBookHandler(this);

	/** UI update handler **/
	private Handler progressHandler = new ListeningBookProgressHandler(this);

	/** onclick listener of top left back button */
	private View.OnClickListener titleLeftClick = new TitleBackClickListener(this);

	/** onclick listener of top right button */
	private View.OnClickListener titleRightClick = new TitleRightClickListener(this);

	/** onclick listener of top middle button */
	private View.OnClickListener titleMiddleClick = new TitleMiddleClickListener(this);
	LoginCallback loginPromptListener = new LoginPromptCallback(this);
	private View.OnClickListener prevClick = new PrevButtonClickListener(this);
	private View.OnClickListener nextClick = new NextButtonClickListener(this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekBarListener(this);
	private View.OnClickListener playClick = new PlayButtonClickListener(this);

	/** metadata receiver **/
	protected BroadcastReceiver metaReceiver = null;

	/** receiver to finish self **/
	protected BroadcastReceiver finishReceiver = null;
	LoginCallback loginResultListener = new LoginResultCallback(this);

	/**
	 * Reads the live position from the player matching isOnline into offset and derives a
	 * whole-number percent, because both operands are integers. For example, 30000 of 120000 gives
	 * 3000000/120000 = 25 and the label "25.0%". With no usable player or a zero duration the
	 * percent is 0. Nothing is saved while chapterName is still null. Every caller runs
	 * saveLocalBookmark right after this, which while streaming relies on offset having been
	 * refreshed here.
	 */
	final void saveProgress() {
		float percent;
		if (!isOnline) {
			offset = (int) playerService.getPosition();
			if (playerService.getDuration() > 0L) {
				percent = offset * 100 / playerService.getDuration();
			} else {
				percent = 0.0F;
			}
		} else if (streamPlayer != null) {
			offset = (int) streamPlayer.getCurrentPosition();
			if (streamPlayer.duration > 0L) {
				percent = offset * 100 / streamPlayer.duration;
			} else {
				percent = 0.0F;
			}
		} else {
			percent = 0.0F;
		}

		Logger.debug("ListeningBook", "mark offset = " + offset);
		// A missing chapter id or name is filled from chapterInfo, so a save made before a reply
		// was applied still has its keys.
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		if (chapterName == null && chapterInfo != null) {
			chapterName = chapterInfo.getChapterName();
		}
		if (chapterName != null) {
			if (NetStateManager.isConnected()) {
				reportOffset(offset);
			}
			// The offset is reported to the server whenever the network is up. The database system
			// bookmark is written only for streamed chapters; downloaded chapters keep their
			// position through saveLocalBookmark.
			if (isOnline) {
				BookDatabase.getInstance(this).saveSystemBookmark(contentId, bookName, 5,
						chapterId, chapterName, smallLogoUrl, bigLogoUrl, offset,
						String.valueOf(percent) + "%");
			}
		}
	}

	/**
	 * Writes the offline bookmark. With an offline player, the position and percent come from that
	 * player. Without one, as while streaming, offset is kept as saveProgress left it and the
	 * percent is written as "0.0%".
	 */
	private void saveLocalBookmark() {
		float percent;
		if (playerService != null) {
			offset = (int) playerService.getPosition();
			if (playerService.getDuration() > 0L) {
				percent = offset * 100 / playerService.getDuration();
			} else {
				percent = 0.0F;
			}
		} else {
			percent = 0.0F;
		}
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		OfflineBookManager.getInstance(this).saveBookmark(5, contentId, chapterId,
				offset, String.valueOf(percent) + "%");
	}

	/**
	 * The initializer is not kept, so any work it does starts from its constructor, with
	 * ReaderInitCallback bound to this activity.
	 */
	private void initPurchaseCheck() {
		new ReaderInitializer(this, new ReaderInitCallback(this));
	}

	/**
	 * Scans the parsed bookmark list for an entry in the current chapter (compared ignoring case)
	 * whose position equals mOldOffset. Every entry is checked, so the last match wins. With no
	 * match, the previous bookmarkId is returned unchanged, possibly null. bookmarkList must
	 * already hold a parsed list.
	 */
	private String findBookmarkId() {
		for (int i = 0; i < bookmarkList.size(); i++) {
			String bookmarkChapterId = bookmarkList.get(i).getChapterId();
			int bookmarkPosition = bookmarkList.get(i).getPosition();
			if (chapterId != null && bookmarkChapterId != null
					&& chapterId.equalsIgnoreCase(bookmarkChapterId)
					&& mOldOffset == bookmarkPosition) {
				bookmarkId = bookmarkList.get(i).getBookmarkId();
			}
		}
		return bookmarkId;
	}

	/**
	 * Any showing progress dialog is dismissed first, so only one is referenced at a time.
	 * dismissProgressDialog closes whichever is current and does nothing when none is held.
	 */
	final void showProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = LoadingDialog.createProgressDialog(this, "",
				getString(R.string.boutique_reserve_progress_info), true, true,
				false);
	}

	final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** shows the cached cover, the backup cover or downloads it */
	private void loadCoverImage() {
		// A null file name for the URL leaves the image view as it was.
		String name = DeviceUtil.getImageFileName(bigLogoUrl);
		if (name != null) {
			String file = DeviceUtil.getImageCacheDir() + name;
			if (FileUtil.exists(file)) {
				bookImage.setImageURI(Uri.parse(file));
				// If the file could not be turned into a drawable, the view has none and the
				// default cover is shown instead.
				if (bookImage.getDrawable() == null) {
					bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
				}
			} else if (FileUtil.existsInBackup(name)) {
				bookImage.setImageURI(Uri.parse("/data/data/com.norsavio.client/bak_image/" + name));
				if (bookImage.getDrawable() == null) {
					bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
				}
			} else if (NetStateManager.isConnected()) {
				DownloadContentPresenter imagePresenter = new DownloadContentPresenter(mContext,
						mainHandler, DownloadType.DOWNLOAD_IMAGE_HTTP);
				Bundle extras = new Bundle();
				extras.putString("url", bigLogoUrl);
				imagePresenter.sendRequest(extras);
			}
		}
	}

	/**
	 * Plays the chapter info already held instead of requesting it. Unlike
	 * handleChapterInfoResult, it does not compare chapter ids and calls streamPlayer directly. It
	 * therefore depends on startPlaybackFlow having just created the stream player and matched the
	 * id. It returns false only when chapterInfo is null, after a format-error toast.
	 */
	private boolean applyChapterInfo() {
		boolean applied = false;
		if (chapterInfo == null) {
			Toast.makeText(this, getString(R.string.format_error),
					Toast.LENGTH_SHORT).show();
		} else {
			chapterId = chapterInfo.getChapterId();
			localPath = chapterInfo.getPlayUrl();
			chapterName = chapterInfo.getChapterName();
			chapterInfoLoaded = true;
			if (isOnline) {
				bookDescView.setContentText(chapterInfo.getDescription());
				chapterNameView.setText(chapterName);
				streamPlayer.play(localPath, offset, chapterInfo);
				if (autoMarkEnabled && chapterInfoLoaded) {
					chapterId = chapterInfo.getChapterId();
					saveProgress();
					saveLocalBookmark();
				}
			}
			applied = true;
		}
		return applied;
	}

	/** exit to previous view **/
	final void exitToPreviousView() {
		Logger.info("ListeningBook", "enter backToLastView, from BSView: "
				+ fromBookShelf);
		// The stream player is left to onPause, which saves its position, and to onDestroy.
		// A screen opened from the bookshelf just closes. Otherwise the current chapter's order
		// number is broadcast so the opener can follow the position.
		if (fromBookShelf) {
			fromBookShelf = false;
		} else if (chapterInfo != null) {
			Intent intent = new Intent("BROADCAST_ORDER_NUM");
			intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
			sendBroadcast(intent);
		}

		finish();
	}

	/**
	 * Opens the product screen with request code 0; onActivityResult handles its result code.
	 * Automatic saves stay off until a chapter reply or subscription turns them on, so no position
	 * is saved while the screen is open.
	 */
	private void openChapterProductInfo() {
		autoSubscribing = false;
		setAutoMarkEnabled(false);
		Intent intent = new Intent(this, ChapterProductInfo.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CONTENT_TYPE_TAG", "5");
		intent.putExtra("REQUEST_TAG", 14);
		intent.putExtra("BOOKNAME_TAG", bookName);
		intent.putExtra("CHAPTER_FETCHREMAINING_TAG", chapterFetchRemaining);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("CATALOG_ID_TAG", "5");
		intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
		intent.putExtra("CHARGEMODE", chargeMode);
		startActivityForResult(intent, 0);
	}

	/**
	 * Re-enables automatic saves, broadcasts a refresh action and requests the chapter info again
	 * for the now-subscribed chapter. The toast names the product title only when productType is
	 * "3" or "4" and the product screen instance still exists. Always returns true.
	 */
	private boolean onSubscribeSuccess() {
		setAutoMarkEnabled(true);
		sendBroadcast(new Intent("com.norsavio.client.BOUTIQUEMONTHDETAIL_NEW"));
		if (ChapterProductInfo.getInstance() != null
				&& ("3".equals(productType) || "4".equals(productType))) {
			Toast.makeText(
					this,
					getString(R.string.boutique_reserve_success1)
							+ ChapterProductInfo.getInstance().getProductTitle()
							+ getString(R.string.boutique_reserve_success2),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.boutique_reserve_success),
					Toast.LENGTH_SHORT).show();
		}
		requestPageInfo();
		return true;
	}

	private void registerAudioFocusReceiver() {
		IntentFilter audioFilter = new IntentFilter();
		audioFilter
				.addAction("com.norsavio.client.linsteningbook.audiofocusManager.losefocus");
		audioFilter
				.addAction("com.norsavio.client.linsteningbook.audiofocusManager.getfocus");
		audioFocusReceiver = new ListeningBookNetworkReceiver(this);
		registerReceiver(audioFocusReceiver, audioFilter);
	}

	private void unregisterAudioFocusReceiver() {
		if (audioFocusReceiver != null) {
			unregisterReceiver(audioFocusReceiver);
			audioFocusReceiver = null;
		}
	}

	/**
	 * Registration only happens while no headset receiver is held, so repeated calls register
	 * once. Plug events and becoming-noisy events both reach the same receiver.
	 */
	private void registerHeadsetReceiver() {
		IntentFilter headsetFilter = new IntentFilter();
		headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetPlugReceiver(this);
			registerReceiver(headsetReceiver, headsetFilter);
		}
	}

	private void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	/**
	 * Called from onResume. It finishes the comic and book reader screens if either instance
	 * exists, so this reader is the only one of the three left open.
	 */
	private void finishOtherReaders() {
		if (ComicReader.getInstance() != null) {
			ComicReader.getInstance().finish();
		}
		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}
	}

	/**
	 * Sends contentId, chapterId, pageId and blockId. pageId and blockId carry the defaults from
	 * loadIntentExtras when the intent had none. The request is sent again after a catalog
	 * subscription succeeds and after each streamed chapter switch.
	 */
	final void requestPageInfo() {
		Bundle extras = new Bundle();
		extras.putString("contentId", contentId);
		extras.putString("chapterId", chapterId);
		extras.putString("pageId", pageId);
		extras.putString("blockId", blockId);
		bookmarkPresenter.sendRequest(extras);
	}

	final void requestChapterList() {
		Bundle extras = new Bundle();
		extras.putString("contentID", contentId);
		contentPresenter.sendRequest(extras);
	}

	/**
	 * Packs the book, the current chapter and the live position into an intent for the chapter
	 * list view. Offline it reads playerService directly, so it must run after startPlaybackFlow
	 * has created the offline player, as onCreate arranges.
	 */
	private void updateChapterListIntent() {
		Intent intent = new Intent();
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOK_NAME_TAG", bookName);
		intent.putExtra("CONTENT_TYPE_TAG", "5");
		intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
		intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CHAPTER_NAME_TAG", chapterName);
		intent.putExtra("isonline", isOnline);
		int tempOffset = 0;
		if (!isOnline) {
			tempOffset = (int) playerService.getPosition();
		} else if (streamPlayer != null) {
			tempOffset = (int) streamPlayer.getCurrentPosition();
		}
		intent.putExtra("tempOffset", tempOffset);
		if (chapterInfo != null) {
			intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
		}
		chapterListView.loadFromIntent(intent);
	}

	/**
	 * The prompt appears only when the stored option is 0 and auto-play is off. It then stores
	 * continueOption (always 1) and commits. A later call therefore finds 1 and shows nothing: the
	 * first chapter opened shows the prompt, later ones do not.
	 */
	private void showContinueListenDialog() {
		AppConfig.init(mContext);
		if (AppConfig.getContinueListenOption() == 0 && !AppConfig.isAutoPlayNext()) {
			DialogBuilder continueListenDialog = new DialogBuilder(mContext, 0, 2);
			continueListenDialog
					.setMessage(R.string.continue_listen_alert)
					.setPositiveButton(R.string.btn_continue,
							new EnableVoiceClickListener(this,
									continueListenDialog))
					.setNegativeButton(R.string.btn_uncontinue,
							new DisableVoiceClickListener(this,
									continueListenDialog))
					.setOnKeyListener(
							new SearchKeyDismissListener(this));
			continueListenDialog.show();
			AppConfig.setContinueListenOption(continueOption);
			AppConfig.commit();
		}
	}

	/** adds a user bookmark at the given position **/
	private void savePosition(int position) {
		Bundle extras = new Bundle();
		extras.putString("contentID", contentId);
		extras.putString("chapterID", chapterId);
		extras.putInt("position", position);
		positionPresenter.sendRequest(extras);
		// Remembered so the 3124 branch of handleBookmarkStatus can find, through findBookmarkId,
		// the bookmark at this exact position and delete it.
		this.mOldOffset = position;
	}

	/**
	 * Removing a pending message 1 before sending keeps one refresh queued at a time, so several
	 * events calling this do not speed up the refresh rate. postProgressUpdate exposes it to other
	 * classes in the package.
	 */
	private void scheduleProgressUpdate(long delay) {
		Message message = progressHandler.obtainMessage(1);
		progressHandler.removeMessages(1);
		progressHandler.sendMessageDelayed(message, delay);
	}

	/**
	 * Maps each player broadcast action to UI updates. The action is compared with equals, so it
	 * must not be null.
	 */
	private void handlePlaybackBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.norsavio.client.listeningbook.metachanged")) {
			try {
				// The title and the full UI reset happen only while the offline player is not
				// preparing. Any exception in this branch is printed and ignored.
				if (playerService != null && !playerService.isPreparing() && playerService != null) {
					setTitle(playerService.getTrackName());
				}
				if (!playerService.isPreparing()) {
					resetPlaybackUi();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (action.equals("com.norsavio.client.listeningbook.palybackcomplete")) {
			updatePlayButton();
		} else if (action.equals("com.norsavio.client.listeningbook.playstatechanged")) {
			if (!isOnline) {
				updatePlayButton();
			}
		} else if (action.equals("com.norsavio.client.listeningbook.preparedcomplete")) {
			try {
				// Only offline playback reacts here: the seek bar is enabled, the button shows
				// pause, the duration label is refreshed and the periodic refresh starts with the
				// delay updateProgressUi returns.
				if (!isOnline && playerService.isPrepared()) {
					mProgress.setEnabled(true);
					playButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.listenbook_pause));
					updateTrackInfo();
					scheduleProgressUpdate(updateProgressUi());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (action.equals("com.norsavio.client.listeningbook.EXCEPTION")) {
			exitToPreviousView();
		} else if (action.equals("com.norsavio.client.listeningbook.bufferupdate")) {
			// The buffer percentage times 10 uses the same 0 to 1000 range that updateProgressUi
			// passes for the position, so 45% buffered becomes 450.
			mProgress.setSecondaryProgress(TimeFormatter.bufferPercent * 10);
		} else if (action.equals("com.norsavio.client.listeningbook.palylistend")) {
			resetPlaybackUi();
		} else if (action.equals("com.norsavio.client.listeningbook.palyedcomplete")) {
			// End of chapter: the position is saved, the bar returns to 00:00 with the full length
			// as end time, and then either the next chapter starts or the end dialog opens.
			updatePlayButton();
			playButton.setEnabled(false);
			if (autoMarkEnabled && chapterInfoLoaded) {
				saveProgress();
				saveLocalBookmark();
			}
			startTimeView.setVisibility(View.VISIBLE);
			endTimeView.setVisibility(View.VISIBLE);
			indicatorBar.setStartTime("00:00");
			if (!isOnline) {
				indicatorBar.setEndTime(TimeFormatter.formatTime(this, duration / 1000L));
			} else {
				indicatorBar.setEndTime(TimeFormatter.formatTime(this, streamPlayer.duration / 1000L));
			}
			mProgress.setEnabled(true);
			mProgress.setProgress(0);
			mProgress.setSecondaryProgress(0);
			// Auto-play needs two things. The first is a next chapter id: from chapterInfo when
			// streaming, or nextChapterId offline while hasNextChapter is set. The second is
			// either a finished download of that chapter or a network connection. For example,
			// offline with no connection and the next chapter not downloaded, the dialog opens
			// instead of playNextChapter.
			if (autoPlayNext) {
				String nextId;
				if (isOnline) {
					nextId = chapterInfo.getNextChapterId();
				} else if (hasNextChapter) {
					nextId = nextChapterId;
				} else {
					nextId = null;
				}
				if (nextId == null) {
					showDialog(SHOW_DIALOG_ID);
				} else if (!isChapterDownloaded(nextId) && !NetStateManager.isConnected()) {
					showDialog(SHOW_DIALOG_ID);
				} else {
					playNextChapter();
				}
			} else {
				showDialog(SHOW_DIALOG_ID);
			}
		}
	}

	/**
	 * Static bridge that lets classes in this package reach the private method with an explicit
	 * activity. dispatchPlaybackBroadcast, checkCommonStatus and dispatchAudioFocusBroadcast
	 * follow the same pattern.
	 */
	static void postProgressUpdate(ListeningBookActivity activity, long delay) {
		activity.scheduleProgressUpdate(delay);
	}

	static void dispatchPlaybackBroadcast(ListeningBookActivity activity, Context context, Intent intent) {
		activity.handlePlaybackBroadcast(context, intent);
	}

	/**
	 * Handles the statuses every request shares and returns true when it did. A null status shows
	 * an error dialog and leaves the screen. "-2" shows its mapped message and leaves. "-1",
	 * "7071", "9003" and "9002" show a retry dialog bound to the request token unless one is
	 * already showing. Any other status returns false, so handleResult goes on to the token's own
	 * handler.
	 */
	private boolean handleCommonStatus(int token, String status) {
		boolean commonStatus = true;
		if (status == null) {
			Logger.warn("ListeningBook",
					"ListeningBookActivity.handleResult, status==null!!!!");
			new ErrorDialog(this).show(false);
			exitToPreviousView();
		} else if (status != null && status.equals("-2")) {
			Logger.debug("ListeningBook",
					"CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			exitToPreviousView();
		} else if (status != null
				&& (status.equalsIgnoreCase("-1")
						|| status.equalsIgnoreCase("7071")
						|| status.equalsIgnoreCase("9003")
						|| status.equalsIgnoreCase("9002"))) {
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, status,
						new ListeningBookRetryCallback(this, token));
			}
		} else {
			commonStatus = false;
		}
		return commonStatus;
	}

	/**
	 * Parses the reply into chapterInfo. If the reply is for the wanted chapter, it stores the URL
	 * and name and marks the chapter loaded. When streaming, it also shows the description, starts
	 * the stream at offset and saves the position. Offline, only the fields change. Always returns
	 * true.
	 */
	private boolean handleChapterInfoResult(ResponseData response) {
		setAutoMarkEnabled(true);
		chapterInfo = ChapterDocumentManager.getInstance().parseChapterItem(response);
		if (chapterInfo == null) {
			Toast.makeText(this, getString(R.string.format_error),
					Toast.LENGTH_SHORT).show();
			setAutoMarkEnabled(false);
		} else {
			String receivedChapterId = chapterInfo.getChapterId();
			// A reply whose chapter id differs (ignoring case) from chapterId is only logged, so
			// it does not start playing; chapterInfo has still been replaced. A reply without a
			// chapter id is accepted.
			if (receivedChapterId != null && !receivedChapterId.equalsIgnoreCase(chapterId)) {
				Logger.warn("ListeningBook",
						"handleGetChapterInfoRes, error mChapterID");
			} else {
				localPath = chapterInfo.getPlayUrl();
				chapterName = chapterInfo.getChapterName();
				chapterInfoLoaded = true;
				if (isOnline) {
					bookDescView.setContentText(chapterInfo.getDescription());
					chapterNameView.setText(chapterName);
					if (streamPlayer != null) {
						streamPlayer.play(localPath, offset, chapterInfo);
					}
					if (autoMarkEnabled && chapterInfoLoaded) {
						chapterId = chapterInfo.getChapterId();
						saveProgress();
						saveLocalBookmark();
					}
				}
			}
		}
		return true;
	}

	static boolean checkCommonStatus(ListeningBookActivity activity, int token, String status) {
		return activity.handleCommonStatus(token, status);
	}

	/**
	 * Closes the progress dialog, which stays open from the 3124 branch of handleBookmarkStatus
	 * until this reply, and toasts success for 0 or the mapped message otherwise.
	 */
	private boolean handleDeleteBookmarkResult(String status, ResponseData resultObject) {
		dismissProgressDialog();
		switch (StringUtils.toInt(status)) {
		case 0:
			Toast.makeText(this,
					getString(R.string.delete_bookmark_sucess),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this,
					ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	/**
	 * Handles the add-bookmark reply. "3125" asks for overwrite confirmation, and "3109" only
	 * closes the progress dialog. "3124" parses the returned list, finds the bookmark at the same
	 * chapter and position and sends a delete request, keeping the progress dialog until that
	 * reply. "0" toasts success and other codes toast the mapped message. Status is never null
	 * here, because handleCommonStatus takes null first.
	 */
	private boolean handleBookmarkStatus(String status, Object resultObject) {
		Logger.info("ListeningBook", "status = " + status);

		if (status.equalsIgnoreCase("3125")) {
			dismissProgressDialog();
			DialogBuilder overwriteDialog = new DialogBuilder(this, 0, 1);
			overwriteDialog.setMessage(R.string.abstract_addbookmark_overwrite)
					.setPositiveButton(R.string.button_confirm,
							new BookmarkOverwriteConfirmListener(this, overwriteDialog))
					.show();
		} else if (status.equalsIgnoreCase("3109")) {
			dismissProgressDialog();
		} else if (status.equalsIgnoreCase("3124")) {
			Logger.info("ListeningBook",
					"handlerAddUserBookmark 3124 entered");
			ResponseData response = (ResponseData) resultObject;
			if (response != null) {
				bookmarkList = BookmarkListParser.getInstance().parse(response);
				response.release();
			}
			findBookmarkId();
			DeleteBookmarkPresenter deletePresenter = new DeleteBookmarkPresenter(
					this, mainHandler);
			Bundle extras = new Bundle();
			extras.putString("bookmarkId", bookmarkId);
			deletePresenter.sendRequest(extras);
		} else if (!status.equalsIgnoreCase("0")) {
			dismissProgressDialog();
			Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
		} else {
			dismissProgressDialog();
			String msg = getString(R.string.abstract_addbookmark_from_bs_successed);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Sends the position as a system bookmark report with isResponse set to 0.
	 */
	private void reportOffset(int position) {
		Bundle extras = new Bundle();
		extras.putString("contentID", contentId);
		extras.putString("chapterID", chapterId);
		extras.putInt("position", position);
		extras.putInt("isResponse", 0);
		offsetReportPresenter.sendRequest(extras);
	}

	/**
	 * On focus loss, it pauses whichever player is playing and sets pausedByFocusLoss only then.
	 * On regain, it resumes only if that flag is set and then clears it, so focus returning after
	 * a pause by the user does not restart playback. The offline player is toggled through
	 * togglePlayback, the stream through togglePause.
	 */
	private void handleAudioFocusBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.norsavio.client.linsteningbook.audiofocusManager.losefocus")) {
			Logger.warn("ListeningBook", "loss focus, pause");
			if (playerService != null && !isOnline) {
				if (playerService.isPlaying()) {
					pausedByFocusLoss = true;
					togglePlayback();
				}
			} else if (streamPlayer != null && streamPlayer.isPlaying()) {
				pausedByFocusLoss = true;
				streamPlayer.togglePause();
			}
		} else if (action.equals("com.norsavio.client.linsteningbook.audiofocusManager.getfocus")) {
			Logger.warn("ListeningBook", "regain focus, resume");
			if (pausedByFocusLoss) {
				if (playerService != null && !isOnline) {
					togglePlayback();
				} else if (streamPlayer != null) {
					streamPlayer.togglePause();
				}
				pausedByFocusLoss = false;
			}
		}
	}

	/**
	 * Reads the book and chapter from the given intent, or from the launching intent when null.
	 * chapterInfoLoaded is cleared first, so no automatic save runs until the new chapter is
	 * loaded. The method ends with loadChapterFromDatabase, which chooses online or offline mode
	 * for the chapter just read.
	 */
	private void loadIntentExtras(Intent intent) {
		chapterInfoLoaded = false;
		if (intent != null) {
			pendingIntent = intent;
		} else {
			pendingIntent = getIntent();
		}

		contentId = pendingIntent.getStringExtra("CONTENT_ID_TAG");
		chapterFetchRemaining = pendingIntent
				.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
		chapterId = pendingIntent.getStringExtra("CHAPTER_ID_TAG");
		chapterName = pendingIntent.getStringExtra("CHAPTER_NAME_TAG");
		bookName = pendingIntent.getStringExtra("BOOKNAME_TAG");
		chargeMode = pendingIntent.getStringExtra("CHARGEMODE");
		// The cover URL is taken only while still unset, so a later intent keeps the first book's
		// cover URL.
		if (bigLogoUrl == null) {
			bigLogoUrl = pendingIntent.getStringExtra("BIG_LOGO_TAG");
		}
		smallLogoUrl = pendingIntent.getStringExtra("SMALL_LOGO_TAG");
		bookDesc = pendingIntent.getStringExtra("BOOK_DESC_TAG");
		downloadFlag = pendingIntent.getBooleanExtra("DOWNLOAD_FLAG", false);
		offset = pendingIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
		fromBookShelf = pendingIntent.getBooleanExtra("BSVIEW_FLAG", false);
		pageId = pendingIntent.getStringExtra("PAGE_ID_TAG");
		// A missing or empty page id becomes "-99" and a missing or empty block id "-1";
		// requestPageInfo sends these.
		if (pageId == null || pageId.equals("")) {
			pageId = "-99";
		}
		blockId = pendingIntent.getStringExtra("BLOCK_ID_TAG");
		if (blockId == null || blockId.equals("")) {
			blockId = "-1";
		}
		Logger.debug("ListeningBook", "got mOffset  = " + offset);
		loadChapterFromDatabase();
		pendingIntent = null;
	}

	static void dispatchAudioFocusBroadcast(ListeningBookActivity activity, Context context, Intent intent) {
		activity.handleAudioFocusBroadcast(context, intent);
	}

	/**
	 * Handles the order reply. 0 toasts success unless the order was automatic, records the price
	 * as confirmed and applies the returned chapter. 2017 applies the chapter without a toast, and
	 * 2053 opens the product screen. 9009 does nothing; other codes toast and leave the screen.
	 */
	private boolean handleSubscribeContentResult(String status, ResponseData response) {
		Logger.warn("ListeningBook",
				"ListeningBookActivity.onResponseForSubscribeContent(status=" + status + ") entered");
		switch (StringUtils.toInt(status)) {
		case 0:
			if (!autoSubscribing) {
				Toast.makeText(this, getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
			}
			confirmedPrice = subscribePrice;
			handleChapterInfoResult(response);
			break;
		case 2017:
			handleChapterInfoResult(response);
			break;
		case 2053:
			openChapterProductInfo();
			break;
		case 9009:
			break;
		default:
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			exitToPreviousView();
			break;
		}
		return true;
	}

	/** handle chapter info response **/
	private boolean handleChapterInfoResponse(String status, Object object) {
		Logger.warn("ListeningBook",
				"ListeningBookActivity.onResponseForGetChapterInfo enter, status="
						+ status);
		// 0 may show the continue prompt and then plays the chapter. 9009 starts a login whose
		// callback retries with token 2. Other codes toast their message and leave the screen.
		switch (StringUtils.toInt(status)) {
		case 0:
			showContinueListenDialog();
			handleChapterInfoResult((ResponseData) object);
			break;
		// The first 2016 reply opens the product screen and sets productInfoShown. Later ones
		// compare prices. For example, once price "2" was confirmed through a subscription, a
		// chapter priced "2" is ordered directly, while one priced "3" opens the screen again. A
		// null productInfo does nothing.
		case 2016:
			productInfo = (ProductInfo) object;
			if (productInfoShown) {
				if (productInfo != null) {
					String productPrice = productInfo.price;
					Logger.warn("ListeningBook",
							"ListeningBookActivity.onResponseForGetChapterInfo, price:"
									+ productPrice);
					if (confirmedPrice != null
							&& confirmedPrice.equalsIgnoreCase(productPrice)) {
						autoSubscribing = true;
						// Login type 2 sends a fresh session counter, the IMSI digest and a token
						// from getStoken over the decrypted phone number and that counter. Other
						// login types send 0 and nulls.
						if (LoginModel.getInstance().getLoginType() == 2) {
							counter = ++PhoneStateManager.sessionCounter;
							requestOrder(counter,
									PhoneStateManager.getInstance(mContext).getImsiDigest(),
									PhoneStateManager.getStoken(
											PhoneStateManager.getInstance(mContext)
													.getDecryptedPhone(),
											counter));
						} else {
							requestOrder(0, null, null);
						}
					} else {
						openChapterProductInfo();
					}
				}
			} else {
				Logger.warn("ListeningBook", "show productinfo first");
				openChapterProductInfo();
				productInfoShown = true;
			}
			break;
		case 9009:
			LoginHelper.login(mContext, new ListeningBookRetryCallback(this, 2));
			break;
		default:
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			exitToPreviousView();
			break;
		}
		return true;
	}

	public static void setProductType(String type) {
		productType = type;
	}

	/**
	 * Closes the progress dialog and toasts success for "0" or the mapped message otherwise; no
	 * other state changes.
	 */
	private boolean handleSendFlowerResult(String status,
			ResponseData resultObject) {
		dismissProgressDialog();
		if (!status.equalsIgnoreCase("0")) {
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					getString(R.string.uilit_send_flower)
							+ getString(R.string.success),
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	public static void setPromotionType(String type) {
		promotionType = type;
	}

	public static void setCatalogId(String id) {
		catalogId = id;
	}

	public static ListeningBookActivity getInstance() {
		return instance;
	}

	/**
	 * 0 adds contentId to favoriteIds once, creating the list on first use, and marks the title
	 * bar. 2019 sends the add request again. 7018 opens a confirmation dialog, and other codes
	 * toast their message.
	 */
	private boolean handleFavoriteResult(String status) {
		dismissProgressDialog();
		switch (StringUtils.toInt(status)) {
		case 0:
			Toast.makeText(
					this,
					getString(R.string.abstract_favoriate_toast)
							+ getString(R.string.success)
							+ getString(R.string.abstract_favoriate2),
					Toast.LENGTH_SHORT).show();
			if (favoriteIds == null) {
				favoriteIds = new ArrayList<String>();
			}
			if (contentId != null && !favoriteIds.contains(contentId)) {
				favoriteIds.add(contentId);
			}
			titleBar.setFavoriteState(true);
			break;
		case 2019:
			requestAddFavorite();
			break;
		case 7018: {
			DialogBuilder fullDialog = new DialogBuilder(this, 0, 1);
			fullDialog
					.setMessage(R.string.abstract_favoriate_full)
					.setPositiveButton(R.string.button_confirm,
							new FavoriteFullConfirmListener(this, fullDialog)).show();
			break;
		}
		default:
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	/**
	 * On "0" it removes contentId from favoriteIds when the list exists and clears the title bar
	 * mark. Other statuses only toast.
	 */
	private boolean handleDeleteFavoriteResult(String status) {
		dismissProgressDialog();
		if (!status.equalsIgnoreCase("0")) {
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
		} else {
			if (contentId != null && favoriteIds != null) {
				favoriteIds.remove(contentId);
			}
			titleBar.setFavoriteState(false);
			Toast.makeText(
					this,
					getString(R.string.abstract_delete_favoriate_toast)
							+ getString(R.string.success), Toast.LENGTH_SHORT)
					.show();
		}
		return true;
	}

	/**
	 * 0 and 2023 both count as subscribed; 2023 first shows its mapped message. 2027 and 7086 show
	 * a long toast and finish without the order-number broadcast that exitToPreviousView sends.
	 * The retry codes reuse token 11, 9009 does nothing, and any other code leaves the screen.
	 */
	private boolean handleSubscribeCatalogResult(String status) {
		Logger.warn("ListeningBook",
				"ListeningBookActivity.onResponseForSubscribeCatalog(status="
						+ status + ") entered");
		switch (StringUtils.toInt(status)) {
		case 0:
			onSubscribeSuccess();
			break;
		case 2023:
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			onSubscribeSuccess();
			break;
		case 2027:
			Toast.makeText(this,
					getString(R.string.subscribe_catalog_limit_non_cm_user),
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 7071:
		case 9002:
		case 9003:
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(true, status,
						new ListeningBookRetryCallback(this, 11));
			}
			break;
		case 7086:
			Toast.makeText(this, getString(R.string.subscribe_catalog_failed),
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 9009:
			break;
		default:
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			exitToPreviousView();
			break;
		}
		return true;
	}

	/**
	 * Listens for one finish action; onDestroy unregisters the receiver.
	 */
	private void registerFinishReceiver() {
		IntentFilter finishFilter = new IntentFilter();
		finishFilter
				.addAction("com.norsavio.client.linsteningbook.finishliteningself");
		finishReceiver = new ListeningBookRefreshReceiver(this);
		registerReceiver(finishReceiver, finishFilter);
	}

	/** pauses or resumes the offline player, opening the file if needed **/
	final void togglePlayback() {
		// When the player is prepared, it flips pause/play and refreshes the labels and button.
		// Otherwise it resets the UI, opens localPath at offset and updates the controls, doing
		// nothing more when localPath is null. Exceptions are printed and swallowed.
		try {
			if (playerService != null) {
				if (playerService.isPrepared()) {
					if (playerService.isPlaying()) {
						playerService.pause();
					} else {
						playerService.play();
					}
					updateProgressUi();
					updatePlayButton();
				} else {
					resetPlaybackUi();
					if (localPath != null) {
						playerService.open(localPath, offset);
						updateControlsAfterPrepare();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the play icon, cancels a queued refresh, sets the start label to 0 and the end label
	 * to the known duration, and disables the seek bar. With cachedDuration still -1, the end
	 * label is formatted from -1/1000, which is 0 in long arithmetic.
	 */
	private void resetPlaybackUi() {
		playButton.setBackgroundResource(R.drawable.listenbook_play);
		progressHandler.removeMessages(1);
		indicatorBar.setEndTime(TimeFormatter.formatTime(this, cachedDuration / 1000L));
		indicatorBar.setStartTime(TimeFormatter.formatTime(this, 0L));
		indicatorBar.updateProgress(0);
		mProgress.setEnabled(false);
	}

	/**
	 * Enables play and the seek bar. Prev and next are enabled only for ids that are neither null
	 * nor the text "null", and hasNextChapter is updated to match. For example, nextChapterId
	 * "null" disables next, and offline auto-play then opens the end dialog. Finally the position
	 * is saved when automatic saves are on.
	 */
	private void updateControlsAfterPrepare() {
		playButton.setEnabled(true);
		playButton.setBackgroundResource(R.drawable.listenbook_play);
		mProgress.setEnabled(true);
		if (nextChapterId != null && !nextChapterId.equals("null")) {
			hasNextChapter = true;
			nextButton.setEnabled(true);
			nextButton.setBackgroundResource(R.drawable.listenbook_next);
		} else {
			hasNextChapter = false;
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.cmcc_listen_next_not);
		}
		if (prevChapterId != null && !prevChapterId.equals("null")) {
			prevButton.setEnabled(true);
			prevButton.setBackgroundResource(R.drawable.listenbook_pre);
		} else {
			prevButton.setEnabled(false);
			prevButton.setBackgroundResource(R.drawable.cmcc_listen_prev_not);
		}
		if (autoMarkEnabled && chapterInfoLoaded) {
			saveProgress();
			saveLocalBookmark();
		}
	}

	/**
	 * Used while a chapter loads. Offline, updateControlsAfterPrepare enables the controls again
	 * after the new file is opened.
	 */
	private void disablePlaybackControls() {
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		mProgress.setEnabled(false);
		playButton.setEnabled(false);
		playButton.setBackgroundResource(R.drawable.cmcc_listen_play_not);
		prevButton.setBackgroundResource(R.drawable.cmcc_listen_prev_not);
		nextButton.setBackgroundResource(R.drawable.cmcc_listen_next_not);
	}

	/**
	 * Reads the offline duration and sets the end label. A negative value keeps the cached one, or
	 * 00:00 when none exists. Values from 1 to 999 are shown as formatTime(1), not rounded down to
	 * 0; 400 becomes 1. Any other value, 0 included, is cached and shown divided by 1000.
	 */
	private void updateTrackInfo() {
		if (playerService != null) {
			indicatorBar.updateProgress(TimeFormatter.bufferPercent * 10);
			updatePlayButton();
			try {
				duration = playerService.getDuration();
				Logger.warn("ListeningBook", "updateTrackInfo,duration:" + duration);
				if (duration < 0L) {
					if (cachedDuration < 0L) {
						indicatorBar.setEndTime("00:00");
					} else {
						indicatorBar.setEndTime(TimeFormatter.formatTime(this, cachedDuration / 1000L));
					}
				} else if (duration > 0L && duration < 1000L) {
					cachedDuration = duration;
					indicatorBar.setEndTime(TimeFormatter.formatTime(this, 1L));
				} else {
					cachedDuration = duration;
					indicatorBar.setEndTime(TimeFormatter.formatTime(this, cachedDuration / 1000L));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The pause icon appears only while the offline player is playing. With no offline player, as
	 * when streaming, this always shows play.
	 */
	private void updatePlayButton() {
		try {
			if (playerService != null && playerService.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.listenbook_pause);
			} else {
				playButton.setBackgroundResource(R.drawable.listenbook_play);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** refreshes the time and progress; returns the delay until the next refresh **/
	final long updateProgressUi() {
		// Returns the delay before the next refresh. With an error flag, or while paused, the
		// delay is 500. Otherwise it is aligned to the next whole second: position 12345 gives
		// 1000 - 345 = 655, the start label formatTime(12), and with duration 60000 a progress of
		// 1000 * 12345 / 60000 = 205.
		long delay;
		if (playerService == null) {
			delay = 500L;
		} else {
			delay = 500L;
			try {
				if (playerService.hasError) {
					indicatorBar.setStartTime(TimeFormatter.formatTime(this, 0L));
					delay = 500L;
				} else {
					// A negative position means nothing playable yet: the start label shows 00:00,
					// the end label the cached duration or 00:00, and both bars are set to 0.
					long position = playerService.getPosition();
					delay = 1000L - position % 1000L;
					if (position >= 0L) {
						indicatorBar.setStartTime(TimeFormatter.formatTime(this, position / 1000L));
						if (!playerService.isPlaying()) {
							delay = 500L;
						}
						indicatorBar.updateProgress((int) (1000L * position / playerService.getDuration()));
					} else {
						indicatorBar.setStartTime("00:00");
						if (cachedDuration < 0L) {
							indicatorBar.setEndTime("00:00");
						} else {
							indicatorBar.setEndTime(TimeFormatter.formatTime(this, cachedDuration / 1000L));
						}
						mProgress.setSecondaryProgress(0);
						indicatorBar.updateProgress(0);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return delay;
	}

	/**
	 * Needs a network connection. It takes the position from the player matching isOnline, or 0 if
	 * that player is missing, and shows the progress dialog that the add-bookmark reply closes. It
	 * then sends the position through savePosition.
	 */
	final void markUserBookmark() {
		if (!NetStateManager.isConnected()) {
			Toast.makeText(this, getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
		} else {
			showProgressDialog();
			int position = 0;
			if (streamPlayer != null && isOnline) {
				position = (int) streamPlayer.getCurrentPosition();
			}
			if (playerService != null && !isOnline) {
				position = (int) playerService.getPosition();
			}
			if (chapterId == null && chapterInfo != null) {
				chapterId = chapterInfo.getChapterId();
			}
			Logger.verbose("ListeningBook", "userbook mark offset:" + position);
			savePosition(position);
		}
	}

	/**
	 * Switches to the previous chapter and starts it at position 0. When streaming, the current
	 * position is saved first and chapterId and chapterName move to chapterInfo's previous values.
	 * loadChapterFromDatabase may then switch to offline mode if that chapter is downloaded. Still
	 * online without a connection, it stops with a toast while already pointing at the new
	 * chapter.
	 */
	final void playPrevChapter() {
		chapterInfoLoaded = true;
		if (isOnline) {
			saveProgress();
			saveLocalBookmark();
			if (chapterInfo != null && chapterInfo.getPrevChapterId() != null) {
				chapterId = chapterInfo.getPrevChapterId();
			}
			if (chapterInfo != null && chapterInfo.getPrevChapterName() != null) {
				chapterName = chapterInfo.getPrevChapterName();
			}
			loadChapterFromDatabase();
			if (!NetStateManager.isConnected() && isOnline) {
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (streamPlayer != null) {
				streamPlayer.reset();
				offset = 0;
			}
			// True only when loadChapterFromDatabase has just switched to offline mode, so no
			// stream load is pending and the loading dialog is closed.
			if (!isOnline && loadingView != null && loadingView.isShowing()) {
				loadingView.dismiss();
			}
		} else {
			// Offline, it moves to prevChapterId. If that chapter is not downloaded and there is
			// no connection, the old id is restored, offline mode is forced and it stops with a
			// toast, so the current file stays in use.
			String currentChapterId = chapterId;
			if (prevChapterId != null) {
				chapterId = prevChapterId;
			}
			loadChapterFromDatabase();
			if (!NetStateManager.isConnected() && isOnline) {
				chapterId = currentChapterId;
				isOnline = false;
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The offline player is stopped in either mode. It is released only when the new chapter
		// will stream; offline it is reused for the new file below.
		if (playerService != null) {
			playerService.stop();
			resetPlaybackUi();
			if (isOnline) {
				// Streamed from here on: without an offline player, saveLocalBookmark keeps offset.
				playerService.release();
				playerService = null;
			}
		}
		disablePlaybackControls();
		// removeDialog discards the end-of-chapter dialog that Android keeps per id, so the next
		// showDialog rebuilds it with the new chapter's neighbours.
		if (dialogPending) {
			dialogPending = false;
			showNetworkErrorToast();
			removeDialog(SHOW_DIALOG_ID);
		}
		if (chapterName != null) {
			chapterNameView.setText(chapterName);
		}
		offset = 0;
		// Offline, a player is created if the previous chapter streamed, its error flag is cleared
		// and the new file opens at 0. Streaming, the stream player is created or reset and the
		// loading dialog stays up while chapter info is requested.
		if (!isOnline) {
			if (playerService == null) {
				playerService = new OfflinePlayer(this);
			}
			if (playerService != null && playerService.hasError) {
				playerService.hasError = false;
			}
			playerService.open(localPath, offset);
			updateControlsAfterPrepare();
		} else {
			if (streamPlayer == null) {
				streamPlayer = new DownloadListener(this, startTimeView, endTimeView,
						mProgress, durationView, playButton, nextButton, prevButton);
			} else {
				streamPlayer.reset();
			}
			loadingView.show();
			requestPageInfo();
		}
	}

	/**
	 * Mirrors playPrevChapter toward the next chapter: it uses chapterInfo's next id and name when
	 * streaming and nextChapterId offline. It also resets the indicator bar first. It does not
	 * close the loading dialog when the next chapter turns out to be downloaded.
	 */
	final void playNextChapter() {
		indicatorBar.reset();
		chapterInfoLoaded = true;
		if (isOnline) {
			saveProgress();
			saveLocalBookmark();
			if (chapterInfo != null && chapterInfo.getNextChapterId() != null) {
				chapterId = chapterInfo.getNextChapterId();
			}
			if (chapterInfo != null && chapterInfo.getNextChapterName() != null) {
				chapterName = chapterInfo.getNextChapterName();
			}
			loadChapterFromDatabase();
			if (!NetStateManager.isConnected() && isOnline) {
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (streamPlayer != null) {
				streamPlayer.reset();
				offset = 0;
			}
		} else {
			String currentChapterId = chapterId;
			if (nextChapterId != null) {
				chapterId = nextChapterId;
			}
			loadChapterFromDatabase();
			if (!NetStateManager.isConnected() && isOnline) {
				chapterId = currentChapterId;
				isOnline = false;
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (playerService != null) {
			playerService.stop();
			resetPlaybackUi();
			if (isOnline) {
				// Streamed from here on: without an offline player, saveLocalBookmark keeps offset.
				playerService.release();
				playerService = null;
			}
		}
		disablePlaybackControls();
		if (dialogPending) {
			dialogPending = false;
			showNetworkErrorToast();
			removeDialog(SHOW_DIALOG_ID);
		}
		if (chapterName != null) {
			chapterNameView.setText(chapterName);
		}
		offset = 0;
		if (!isOnline) {
			if (playerService == null) {
				playerService = new OfflinePlayer(this);
			}
			if (playerService != null && playerService.hasError) {
				playerService.hasError = false;
			}
			playerService.open(localPath, offset);
			updateControlsAfterPrepare();
		} else {
			if (streamPlayer == null) {
				streamPlayer = new DownloadListener(this, startTimeView, endTimeView,
						mProgress, durationView, playButton, nextButton, prevButton);
			} else {
				streamPlayer.reset();
			}
			loadingView.show();
			requestPageInfo();
		}
	}

	/**
	 * The toast appears only while streaming without a network connection.
	 */
	final void showNetworkErrorToast() {
		if (!NetStateManager.isConnected() && isOnline) {
			Toast.makeText(this, getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onShowChapterList() {
		rootLayout.toggleSlide();
	}

	/**
	 * Orders the chapter's product. productInfo must already be set, as a 2016 chapter reply does,
	 * because its product and catalog ids are read. readerType is set before sending, so the order
	 * is tagged as a listening-book order.
	 */
	public void requestOrder(int counter, String simsi, String stoken) {
		Bundle extras = new Bundle();
		extras.putString("fetchRemaining", chapterFetchRemaining);
		extras.putString("productId", productInfo.getProductId());
		extras.putString("contentId", contentId);
		extras.putString("chapterId", chapterId);
		extras.putString("catalogId", productInfo.getCatalogId());
		extras.putInt("pageOrder", 0);
		extras.putInt("counter", counter);
		extras.putString("simsi", simsi);
		extras.putString("stoken", stoken);
		orderPresenter.readerType = ReaderType.LISTENING_BOOK;
		orderPresenter.sendRequest(extras);
	}

	/**
	 * A chapter picked in the list is handled as a new launching intent, so both players are torn
	 * down and the whole flow restarts for that chapter.
	 */
	@Override
	public void onChapterSelected(Intent intent) {
		onNewIntent(intent);
	}

	/**
	 * Entry point for presenter replies. A token's own handler runs only when handleCommonStatus
	 * returns false, so the shared statuses never reach these cases.
	 */
	public void handleResult(String status, int token, Object resultObject) {
		if (!handleCommonStatus(token, status)) {
			switch (token) {
			case 1: {
				// cover image downloaded
				String file = DeviceUtil.getImageCacheDir() + DeviceUtil.getImageFileName(bigLogoUrl);
				if (FileUtil.exists(file)) {
					bookImage.setImageURI(Uri.parse(file));
					if (bookImage.getDrawable() == null) {
						bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
					}
					break;
				}
				bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
				break;
			}
			case 2:
				handleChapterInfoResponse(status, resultObject);
				break;
			case 4:
				// Token 4 answers "3124" here with a fixed toast and closes the progress dialog,
				// so handleBookmarkStatus receives the other statuses.
				if (status.equalsIgnoreCase("3124")) {
					dismissProgressDialog();
					Toast.makeText(mContext, "该书签已经被添加", Toast.LENGTH_SHORT).show();
					break;
				}
				handleBookmarkStatus(status, resultObject);
				break;
			case 5:
				if (status == null) {
					Logger.warn("ListeningBook",
							"ListeningBookActivity.handleResult, status==null!!!!");
					exitToPreviousView();
				}
				break;
			case 6:
				handleFavoriteResult(status);
				break;
			case 7:
				handleSendFlowerResult(status, (ResponseData) resultObject);
				break;
			case 9:
				handleSubscribeContentResult(status, (ResponseData) resultObject);
				break;
			case 11:
				handleSubscribeCatalogResult(status);
				break;
			case 38:
				handleDeleteBookmarkResult(status, (ResponseData) resultObject);
				break;
			case 83:
				handleDeleteFavoriteResult(status);
				break;
			default:
				break;
			}
		}
	}

	public void setAutoMarkEnabled(boolean enabled) {
		autoMarkEnabled = enabled;
	}

	/**
	 * Uses the same test as loadChapterFromDatabase: a record for this book and chapter, a
	 * non-empty path, an existing file and the finished download state. Unlike that method, it
	 * changes no fields.
	 */
	public boolean isChapterDownloaded(String chapter) {
		DownloadData downloadData = new DownloadDao(mContext).query(contentId, chapter);
		return downloadData != null && !StringUtils.isEmpty(downloadData.filePath)
				&& new File(downloadData.filePath).exists() && downloadData.state == DownloadState.DOWNLOAD_FINISH.ordinal();
	}

	/**
	 * Loads the UI elements of the listening player view and sets the initial
	 * values for the text views.
	 */
	public void initViews() {
		// Runs from onCreate and again from onNewIntent, so each call re-reads sizes, re-binds
		// listeners and leaves the controls disabled until a player is prepared. coverSizeProvider
		// must exist before it runs.
		verticalSeekBarMarginBottom = (int) getResources().getDimension(R.dimen.vertical_seekbar_marginBottom);
		verticalSeekBarWidth = (int) getResources().getDimension(R.dimen.vertical_seekbar_width);
		verticalSeekBarHeight = (int) getResources().getDimension(R.dimen.vertical_seekbar_height);
		mListeningLayout = (LinearLayout) findViewById(R.id.listen_linearlayout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		displayMetrics = getResources().getDisplayMetrics();
		screenDensityDpi = displayMetrics.densityDpi;
		coverWidth = coverSizeProvider.getCoverWidth();
		coverHeight = coverSizeProvider.getCoverHeight();
		if (bookName != null && !bookName.equals("")) {
			titleBar.setTitleText(bookName);
		}
		titleBar.setLeftClickListener(titleLeftClick);
		titleBar.setRightClickListener(titleRightClick);
		titleBar.setMiddleClickListener(titleMiddleClick);
		bookImage = (ImageView) findViewById(R.id.bookimage);
		// The book image gets exactly coverWidth by coverHeight. The frame behind it is widened by
		// a dimension, and the background strip is half as tall.
		ViewGroup.LayoutParams imageParams = bookImage.getLayoutParams();
		imageParams.height = coverHeight;
		imageParams.width = coverWidth;
		bookImage.setLayoutParams(imageParams);
		ImageView coverView = (ImageView) findViewById(R.id.listeningbook_cover);
		ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
		int widthOffset = (int) mContext.getResources().getDimension(R.dimen.local_book_cover_width_offset);
		coverParams.height = coverHeight;
		coverParams.width = widthOffset + coverWidth;
		coverView.setLayoutParams(coverParams);
		ImageView imageBackground = (ImageView) findViewById(R.id.bookimagebg);
		ViewGroup.LayoutParams backgroundParams = imageBackground.getLayoutParams();
		backgroundParams.height = coverHeight / 2;
		backgroundParams.width = (int) mContext.getResources()
				.getDimension(R.dimen.listening_bookimagebg_width) + coverWidth;
		imageBackground.setLayoutParams(backgroundParams);
		if (bigLogoUrl != null && !bigLogoUrl.equals("")) {
			if (bigLogoUrl.startsWith("http://")) {
				loadCoverImage();
			} else {
				bookImage.setImageURI(Uri.parse(bigLogoUrl));
				if (bookImage.getDrawable() == null) {
					bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
					Logger.verbose("bookimg", "defult1");
				}
			}
		} else {
			bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
			Logger.verbose("bookimg", "defult2");
		}
		bookDescView = (TextViewMultilineEllipse) findViewById(R.id.bookdesc);
		bookDescView.setEllipsis("...");
		bookDescView.setEllipsisMore("");
		// line count depends on the screen height and density
		if (screenHeight < 800) {
			// Heights below 800 get 3 lines and exactly 800 gets 4. Heights from 855 to 999 get 3
			// above 240 dpi and 5 otherwise. Heights from 801 to 854 and from 1000 up get 5. For
			// example, 960 px at 320 dpi gives 3 lines.
			bookDescView.setMaxLines(3);
		} else if (screenHeight == 800) {
			bookDescView.setMaxLines(4);
		} else if (screenHeight > 854 && screenHeight < 1000) {
			if (screenDensityDpi > 240) {
				bookDescView.setMaxLines(3);
			} else {
				bookDescView.setMaxLines(5);
			}
		} else {
			bookDescView.setMaxLines(5);
		}
		bookDescView.setTextSizePx((int) getResources().getDimension(R.dimen.listening_book_textsize));
		bookDescView.setPadding((int) getResources().getDimension(R.dimen.listening_book_maginlift),
				(int) getResources().getDimension(R.dimen.listening_bookdesc_maginTop),
				(int) getResources().getDimension(R.dimen.listening_book_maginlift), 0);
		if (bookDesc != null && !bookDesc.equals("")) {
			bookDescView.setContentText(bookDesc);
		}
		indicatorBar = (ListeningBookScrollableIndicatorBar) findViewById(R.id.listeningbook_scrollable);
		endTimeView = indicatorBar.getEndTimeView();
		startTimeView = indicatorBar.getStartTimeView();
		mProgress = indicatorBar.getSeekBar();
		mProgress.setOnSeekBarChangeListener(seekBarListener);
		durationView = indicatorBar.getDurationView();
		chapterNameView = (TextView) findViewById(R.id.chpater_name);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The chapter name is limited to a third of the display width, with height wrapping its
		// content.
		chapterNameView.setLayoutParams(new LinearLayout.LayoutParams(
				windowManager.getDefaultDisplay().getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (chapterName != null && !chapterName.equals("")) {
			chapterNameView.setText(chapterName);
		}
		playButton = (Button) findViewById(R.id.play);
		playButton.setOnClickListener(playClick);
		prevButton = (Button) findViewById(R.id.prev_image);
		prevButton.setOnClickListener(prevClick);
		nextButton = (Button) findViewById(R.id.next_image);
		nextButton.setOnClickListener(nextClick);
		disablePlaybackControls();
		voiceView = (ListeningBookVoiceBar) findViewById(R.id.listeningbook_voice_bar);
	}

	/**
	 * Unlike handleCommonStatus, it returns false only for a null status, after an error dialog
	 * and leaving the screen. Every other status returns true, "-2" included after its toast and
	 * exit.
	 */
	public boolean handleStatus(String status) {
		boolean handled = false;
		if (status == null) {
			Logger.warn("ListeningBook",
					"ListeningBookActivity.handleResult, status==null!!!!");
			new ErrorDialog(this).show(false);
			exitToPreviousView();
		} else if (status != null && status.equals("-2")) {
			Logger.debug("ListeningBook",
					"CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			exitToPreviousView();
			handled = true;
		} else {
			handled = true;
		}
		return handled;
	}

	/**
	 * Starts playback for the chapter set by loadIntentExtras. Offline with a player already
	 * present, it only restarts the progress refresh. Offline without one, it may show the
	 * continue prompt, takes the shared OfflinePlayer instance and opens the file unless the
	 * chapter is already marked loaded. When streaming, it creates a new stream player.
	 * PlaybackNotifier is attached first in every case.
	 */
	public void startPlaybackFlow() {
		PlaybackNotifier.attach(this);
		if (playerService != null && !isOnline) {
			scheduleProgressUpdate(updateProgressUi());
		} else if (!isOnline) {
			showContinueListenDialog();
			playerService = OfflinePlayer.getInstance(this);
			if (!chapterInfoLoaded) {
				startPlayback();
			}
		} else {
			streamPlayer = new DownloadListener(this, startTimeView, endTimeView,
					mProgress, durationView, playButton, nextButton, prevButton);
			// Opened from the bookshelf, the chapter info held for that chapter is played; without
			// it, it is asked for.
			if (fromBookShelf && chapterInfo != null && chapterInfo.getChapterId() != null
					&& chapterInfo.getChapterId().equals(chapterId)) {
				applyChapterInfo();
			} else {
				requestPageInfo();
				Logger.verbose("ListeningBook", "sendGetChaperInfo");
				if (NetStateManager.isConnected()) {
					loadingView.show();
				}
			}
		}
	}

	@Override
	public void onHideChapterList() {
		rootLayout.toggleSlide();
	}

	/**
	 * The voice bar is hidden on most releases but stays for presses inside the volume bar's
	 * rectangle at the bottom right. Because && binds tighter than ||, the test reads "inside the
	 * bar's vertical band but left of the bar" or "outside that band with x in (0, screenWidth]".
	 * For example, on a 480 by 800 screen with margin 50, height 300 and width 60, a press at
	 * (460, 600) keeps it and one at (100, 600) hides it. The coordinates are those recorded at
	 * the press.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = ev.getX();
			touchY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (touchY > screenHeight - verticalSeekBarMarginBottom - verticalSeekBarHeight
					&& touchY < screenHeight - verticalSeekBarMarginBottom
					&& touchX < screenWidth - verticalSeekBarWidth
					|| (touchY < screenHeight - verticalSeekBarMarginBottom - verticalSeekBarHeight
							|| touchY > screenHeight - verticalSeekBarMarginBottom)
					&& touchX <= screenWidth && touchX > 0.0F) {
				voiceView.hide();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Pauses the offline player if it is playing, otherwise the stream if it is playing.
	 * pausedByLifecycle is set only when something was paused. resumeAfterInterruption checks the
	 * players in the same order and clears the flag once one resumes.
	 */
	public void pauseForInterruption() {
		if (playerService != null && playerService.isPlaying()) {
			playerService.pause();
			pausedByLifecycle = true;
		} else if (streamPlayer != null && streamPlayer.isPlaying()) {
			streamPlayer.pause();
			pausedByLifecycle = true;
		}
	}

	public void resumeAfterInterruption() {
		if (pausedByLifecycle) {
			if (playerService != null && !playerService.isPlaying()) {
				playerService.play();
				pausedByLifecycle = false;
			} else if (streamPlayer != null && !streamPlayer.isPlaying()) {
				streamPlayer.resume();
				pausedByLifecycle = false;
			}
		}
	}

	/** switches to offline mode when the chapter is fully downloaded **/
	public void loadChapterFromDatabase() {
		// Starts as true, so a chapter without a finished download streams. A finished download
		// sets localPath, the chapter name and, from the stored description, the neighbouring
		// chapters, and switches to offline mode.
		boolean isChargeFree = true;
		DownloadData downloadData = new DownloadDao(mContext).query(contentId, chapterId);

		if (downloadData != null
				&& !StringUtils.isEmpty(downloadData.filePath)
				&& new File(downloadData.filePath).exists()
				&& downloadData.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
			localPath = downloadData.filePath;
			if (downloadData.chapterName != null) {
				chapterName = downloadData.chapterName;
			}
			if (downloadData.description != null) {
				// stored as: description||prevChapterId,nextChapterId,prevChapterName,nextChapterName
				bookDesc = downloadData.description;
				// For example, "Intro||c1,c3,Part 1,Part 3" gives bookDesc "Intro", prevChapterId
				// "c1", nextChapterId "c3" and the names "Part 1" and "Part 3". A "||" at index 0
				// is not split, because the check is > 0. Indexes 0 to 3 of the list are read, so
				// it needs four comma-separated items.
				int descIndexOf = bookDesc.lastIndexOf("||");
				if (descIndexOf > 0) {
					String chapterList = bookDesc.substring(descIndexOf + 2);
					bookDesc = bookDesc.substring(0, descIndexOf);
					String[] chapterArr = new String[2];
					if (chapterList != null) {
						chapterArr = chapterList.split(",");
					}
					if (chapterArr != null) {
						prevChapterId = chapterArr[0];
						nextChapterId = chapterArr[1];
						// chapterInfo is created when missing so the neighbour names have a
						// holder; the end-of-chapter dialog later reads them from it.
						if (chapterInfo == null) {
							chapterInfo = new ChapterItem();
						}
						if (chapterInfo != null) {
							chapterInfo.setPrevChapterName(chapterArr[2].trim());
							chapterInfo.setNextChapterName(chapterArr[3].trim());
							chapterInfo.setChapterName(downloadData.chapterName);
						}
					}
				}
			}
			isChargeFree = false;
		}
		// downloadFlag always ends as the inverse of isOnline.
		isOnline = isChargeFree;
		downloadFlag = isOnline ? false : true;
	}

	/**
	 * Always returns true. It closes a showing loading dialog unless cancelled is set, in which
	 * case it only logs.
	 */
	public boolean cancelLoading() {
		if (cancelled) {
			Logger.debug("ListeningBook", "ListeningBookActivity. mCancled...///..//");
		} else if (loadingView != null && loadingView.isShowing()) {
			loadingView.dismiss();
		}
		return true;
	}

	/**
	 * Opens or toggles the offline player, then marks the chapter loaded. That lets later pauses
	 * and destroys save the position while automatic saves are on.
	 */
	protected void startPlayback() {
		togglePlayback();
		chapterInfoLoaded = true;
	}

	public void requestAddFavorite() {
		Bundle extras = new Bundle();
		extras.putString("contentID", contentId);
		favoritePresenter.sendRequest(extras);
	}

	/**
	 * Sends the static catalogId and promotionType and the package-visible counter, simsi and
	 * stoken. The encoded MSISDN goes in a header map stored under the key as spelled.
	 */
	public void subscribeCatalog() {
		Bundle extras = new Bundle();
		extras.putString("catalogId", catalogId);
		extras.putInt("counter", subscribeCounter);
		extras.putString("simsi", simsi);
		extras.putString("stoken", stoken);
		extras.putString("promotionType", promotionType);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
		extras.putSerializable("hesders", headers);
		subscribeCatalogPresenter.sendRequest(extras);
	}

	/**
	 * Switches on the result code only, whatever the request code. 1 and 3 leave the screen. 2 may
	 * show the continue prompt and keeps the returned price, which a successful content
	 * subscription turns into confirmedPrice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.warn("ListeningBook",
				"ListeningBookActivity.onActivityResult,resultCode:"
						+ resultCode);
		switch (resultCode) {
		case 1:
			exitToPreviousView();
			break;
		case 2:
			showContinueListenDialog();
			if (data != null) {
				subscribePrice = data.getStringExtra("PRODUCT_PRICE");
				Logger.warn("ListeningBook",
						"ListeningBookActivity.onActivityResult, to subscribe price:"
								+ subscribePrice);
			}
			break;
		case 3:
			exitToPreviousView();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the sliding root layout with the reader view and chapter list, creates every
	 * presenter on mainHandler, reads the intent, sets up views and receivers, and starts
	 * playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("ListeningBook", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int screenW = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		rootLayout = new ReaderRootLayout(this, screenW);
		rootLayout.slideEnabled = true;
		readerView = new ListeningBookReaderView(this);
		rootLayout.addView(readerView);
		setContentView(rootLayout);
		titleBar = (TitleBar) findViewById(R.id.booktitle_bar);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mContext = this;
		if (metaReceiver != null && receiverRegistered) {
			unregisterReceiver(metaReceiver);
			receiverRegistered = false;
		}
		instance = this;
		activityState = 1;
		loadingView = new LoadingDialog(this, false);
		loadingView.setCancelTask(new LoadingCancelListener(this));
		loadingView.create();
		bookmarkPresenter = new ChapterInfoPresenter(this, mainHandler);
		positionPresenter = new AddUserBookmarkPresenter(this, mainHandler);
		offsetReportPresenter = new SystemBookmarkPresenter(this, mainHandler);
		orderPresenter = new ReaderContentPresenter(this, mainHandler);
		contentPresenter = new ContentPresenter(this, mainHandler);
		favoritePresenter = new FavoritePresenter(this, mainHandler);
		catalogPresenter = new CatalogInfoPresenter(this, mainHandler);
		subscribeCatalogPresenter = new SubscribeCatalogPresenter(mContext, mainHandler);
		// Order matters here. mContext is set before loadIntentExtras queries the download
		// database, and coverSizeProvider exists before initViews reads cover sizes. The state
		// receivers are registered before startPlaybackFlow starts a player.
		// updateChapterListIntent runs last because offline it reads the player that
		// startPlaybackFlow created.
		loadIntentExtras(null);
		chapterListView = new ChapterListView(this);
		coverSizeProvider = new GridLayoutConfig(this);
		rootLayout.addView(chapterListView, 0);
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norsavio.client.listeningbook.playstatechanged");
		filter.addAction("com.norsavio.client.listeningbook.metachanged");
		filter.addAction("com.norsavio.client.listeningbook.preparedcomplete");
		filter.addAction("com.norsavio.client.listeningbook.EXCEPTION");
		filter.addAction("com.norsavio.client.listeningbook.bufferupdate");
		filter.addAction("com.norsavio.client.listeningbook.palyedcomplete");
		metaReceiver = new ListeningBookStateReceiver(this);
		registerReceiver(metaReceiver, filter);
		receiverRegistered = true;
		registerAudioFocusReceiver();
		registerHeadsetReceiver();
		startPlaybackFlow();
		initPurchaseCheck();
		registerFinishReceiver();
		// From the bookshelf, the loading dialog is closed right after playback starts, even if
		// startPlaybackFlow showed it for a chapter request.
		if (loadingView != null && fromBookShelf) {
			loadingView.dismiss();
		}
		updateChapterListIntent();
	}

	/**
	 * Android calls this once per id until removeDialog, so dialog 1 captures chapterInfo as it
	 * was at first show, and dialogPending records that it exists. Id 1 shows the finished chapter
	 * with links to its neighbours, id 2 asks whether to listen again, and other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.verbose("ListeningBook", "onCreateDialog:" + id);
		DialogBuilder dialog;
		switch (id) {
		case SHOW_DIALOG_ID: {
			dialogPending = true;
			View dialogContentView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_no_title_comic, null);
			TextView contentTextView = (TextView) dialogContentView
					.findViewById(R.id.alert_text_content);
			TextView titleTextView = (TextView) dialogContentView
					.findViewById(R.id.alert_text_title2);
			TextView prevChapterTextView = (TextView) dialogContentView
					.findViewById(R.id.alert_text_content_prv);
			TextView nextChapterTextView = (TextView) dialogContentView
					.findViewById(R.id.alert_text_content_next);
			prevChapterTextView.setFocusable(false);
			nextChapterTextView.setFocusable(false);
			TextView readFinishTextView = (TextView) dialogContentView
					.findViewById(R.id.alert_text);
			ImageView prevFreeImage = (ImageView) dialogContentView.findViewById(R.id.prev_free_image);
			ImageView nextFreeImage = (ImageView) dialogContentView.findViewById(R.id.next_free_image);
			readFinishTextView.setText(R.string.listen_abstract_text_finish);
			titleTextView.setText(R.string.comic_abstract_text_title2);

			// The field itself gets an empty chapter item when none exists, so the checks below
			// have an object; both neighbour rows are then hidden.
			if (chapterInfo == null) {
				chapterInfo = new ChapterItem();
			}
			if (chapterInfo.getChapterName() != null) {
				contentTextView.setText(chapterInfo.getChapterName());
			}

			// A neighbour row is shown only for a name other than null or "null", while its click
			// listener is attached whenever the name is non-null.
			if (chapterInfo.getPrevChapterName() != null && !chapterInfo.getPrevChapterName().equals("null")) {
				String prevText = getString(R.string.comic_recommend_prev) + "       "
						+ chapterInfo.getPrevChapterName();
				prevChapterTextView.setText(Html
						.fromHtml("<html><body>" + prevText + "</body></html>"));
				prevChapterTextView.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
				((LinearLayout) dialogContentView
						.findViewById(R.id.alert_dialog_no_title_layout)).setVisibility(View.VISIBLE);
			} else {
				((RelativeLayout) dialogContentView
						.findViewById(R.id.alert_dialog_text_pre_layout)).setVisibility(View.GONE);
			}

			/** chapter whether free **/
			if (chapterInfo.getPrevFeeType() != null && chapterInfo.getPrevFeeType().equals("0")) {
				prevFreeImage.setVisibility(View.VISIBLE);
			}
			if (chapterInfo.getNextFeeType() != null && chapterInfo.getNextFeeType().equals("0")) {
				nextFreeImage.setVisibility(View.VISIBLE);
			}
			/** when neither neighbouring chapter is free, hide both marks **/
			if (chapterInfo.getPrevFeeType() != null && !chapterInfo.getPrevFeeType().equals("0")
					&& chapterInfo.getNextFeeType() != null && !chapterInfo.getNextFeeType().equals("0")) {
				prevFreeImage.setVisibility(View.GONE);
				nextFreeImage.setVisibility(View.GONE);
				prevChapterTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				nextChapterTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			if (chapterInfo.getPrevChapterName() != null) {
				prevChapterTextView.setOnClickListener(new PrevChapterClickListener(this));
			}
			if (chapterInfo.getNextChapterName() != null && !chapterInfo.getNextChapterName().equals("null")) {
				String nextText = getString(R.string.comic_recommend_next)
						+ "       " + chapterInfo.getNextChapterName();
				nextChapterTextView.setText(Html.fromHtml("<html><body>" + nextText
						+ "</body></html>"));
				nextChapterTextView.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
				((LinearLayout) dialogContentView
						.findViewById(R.id.alert_dialog_no_title_layout)).setVisibility(View.VISIBLE);
			} else {
				((RelativeLayout) dialogContentView
						.findViewById(R.id.alert_dialog_text_next_layout)).setVisibility(View.GONE);
			}

			if (chapterInfo.getNextChapterName() != null) {
				nextChapterTextView.setOnClickListener(new NextChapterClickListener(this));
			}

			readAgainDialog = new DialogBuilder(this, 0, 2);
			readAgainDialog
					.setCustomView(dialogContentView)
					.setPositiveButton(R.string.listen_read_again_button_no,
							new FinishDialogNoListener(this))
					.setNegativeButton(R.string.listen_read_again_button_yes,
							new FinishDialogYesListener(this))
					.setOnKeyListener(new SearchKeyDismissListener(this));
			readAgainDialog.setCancelable(false);
			WindowManager.LayoutParams params = readAgainDialog.getWindow()
					.getAttributes();
			readAgainDialog.getWindow().setAttributes(params);
			params.alpha = 0.9F;
			dialog = readAgainDialog;
			break;
		}
		case 2: {
			readAgainQuestionDialog = new DialogBuilder(this, 0, 2);
			readAgainQuestionDialog
					.setMessage(R.string.listen_read_again_question)
					.setPositiveButton(R.string.listen_read_again_button_no,
							new ReadAgainNoListener(this))
					.setNegativeButton(R.string.listen_read_again_button_yes,
							new ReadAgainYesListener(this))
					.setOnKeyListener(new SearchKeyDismissListener(this));
			readAgainQuestionDialog.setCancelable(false);
			WindowManager.LayoutParams params = readAgainQuestionDialog
					.getWindow().getAttributes();
			readAgainQuestionDialog.getWindow().setAttributes(params);
			params.alpha = 0.9F;
			dialog = readAgainQuestionDialog;
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Saves the position first, if allowed, while the players still exist. It then releases the
	 * receivers, audio focus, menu panel, both players and the chapter list. instance is cleared
	 * only while it still refers to this activity, because a newer onCreate may have replaced it.
	 */
	@Override
	protected void onDestroy() {
		Logger.verbose("ListeningBook", "into ListeningBook onDestroy");
		if (instance == this) {
			instance = null;
		}
		if (autoMarkEnabled && chapterInfoLoaded) {
			saveProgress();
			saveLocalBookmark();
		}
		unregisterAudioFocusReceiver();
		unregisterHeadsetReceiver();
		AudioFocusHelper.getInstance(this).abandonFocus();
		if (overlayView != null) {
			overlayView.release();
			overlayView = null;
		}
		if (popupView != null) {
			popupView.release();
			popupView = null;
		}
		if (streamPlayer != null) {
			streamPlayer.destroy();
			streamPlayer = null;
		}
		activityState = 0;
		if (metaReceiver != null) {
			unregisterReceiver(metaReceiver);
			metaReceiver = null;
			receiverRegistered = false;
		}
		if (playerService != null) {
			playerService.stop();
			playerService.release();
			playerService = null;
		}
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		chapterListView.release();
		super.onDestroy();
	}

	/**
	 * The MENU key's panel, at the bottom of the screen: its item adds a user bookmark at the
	 * position played, after a login.
	 */
	private void showMenu() {
		// The panel is built once and reused. It is added to the window manager only while
		// detached, so repeated MENU presses never add it twice.
		if (overlayView == null) {
			popupView = new CenterMenuItem();
			popupView.setType(79);
			overlayView = new CenterMenuPanel(this, popupView.getIcons(), popupView.getLabels(),
					popupView.getItemTags());
			overlayView.setWindowManager(getWindowManager());
			overlayView.setOnItemClickListener(new LoginClickListener(this));
		}
		if (overlayView.getParent() == null) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					overlayView.getPanelWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.BOTTOM;
			getWindowManager().addView(overlayView, lp);
		}
	}

	final void hideMenu() {
		if (overlayView != null) {
			overlayView.dismiss();
		}
	}

	/**
	 * Volume keys show the voice bar and step the music stream by one within 0 to maxVolume; at 15
	 * of 15, volume up only shows the bar. MENU opens the panel and BACK only records the press.
	 * Each of these keys returns true, so the default handling does not run for them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			voiceView.hide();
			voiceView.updateVolumeIcon();
			voiceView.scheduleHide();
			voiceView.setVisibility(View.VISIBLE);
			if (voiceView.currentVolume > 0 && voiceView.currentVolume <= voiceView.maxVolume) {
				voiceView.currentVolume--;
				voiceView.volumeSeekBar.setProgress(voiceView.currentVolume);
				voiceView.updateVolumeIcon();
				voiceView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceView.currentVolume, -2);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			voiceView.hide();
			voiceView.updateVolumeIcon();
			voiceView.scheduleHide();
			voiceView.setVisibility(View.VISIBLE);
			if (voiceView.currentVolume >= 0 && voiceView.currentVolume < voiceView.maxVolume) {
				voiceView.currentVolume++;
				voiceView.volumeSeekBar.setProgress(voiceView.currentVolume);
				voiceView.updateVolumeIcon();
				voiceView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceView.currentVolume, -2);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backKeyPressed = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * BACK leaves the screen on release only after this activity also saw the press, so a release
	 * without a recorded press does nothing. BACK still returns true either way.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
				backKeyPressed = false;
				exitToPreviousView();
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Both players are destroyed before the new chapter is read, so nothing keeps playing the old
	 * one, and open end dialogs are dismissed. The same read, view setup and playback start as
	 * onCreate then run, and the chapter list gets the new chapter id. Receivers are not
	 * registered again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (streamPlayer != null) {
			streamPlayer.destroy();
			streamPlayer = null;
		}
		if (playerService != null) {
			playerService.stop();
			playerService.release();
			playerService = null;
		}
		activityState = 1;
		if (readAgainDialog != null && readAgainDialog.isShowing()) {
			Logger.verbose("ListeningBook", "dismiss alert dialog");
			readAgainDialog.dismiss();
		}
		if (readAgainQuestionDialog != null
				&& readAgainQuestionDialog.isShowing()) {
			readAgainQuestionDialog.dismiss();
		}
		loadIntentExtras(intent);
		initViews();
		chapterListView.setChapterId(chapterId);
		startPlaybackFlow();
		super.onNewIntent(intent);
		Logger.verbose("ListeningBook", "into listeningBook onNewIntent");
	}

	/**
	 * Saving here keeps the position of the current chapter whenever another screen covers this
	 * one, provided automatic saves are on and the chapter is loaded.
	 */
	@Override
	protected void onPause() {
		Logger.verbose("ListeningBook", "into ListeningBook onPause");
		super.onPause();
		if (autoMarkEnabled && chapterInfoLoaded) {
			Logger.debug("ListeningBook", "addSystemBookMark..///..//");
			saveProgress();
			Logger.debug("ListeningBook", "local bookmark");
			saveLocalBookmark();
		}
	}

	/**
	 * Closes the other reader screens and gives the chapter list the current position. It syncs
	 * the voice bar with the system music volume and rereads the auto-play setting, so a change
	 * made elsewhere applies at the next chapter end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		finishOtherReaders();
		chapterListView.setNeedsRefresh(false);
		updateChapterListIntent();
		Logger.verbose("ListeningBook", "ListeningBookActivity. onResume");
		voiceView.currentVolume = voiceView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		voiceView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceView.currentVolume, 0);
		voiceView.volumeSeekBar.setProgress(voiceView.currentVolume);
		autoPlayNext = AppConfig.isAutoPlayNext();
	}
}
