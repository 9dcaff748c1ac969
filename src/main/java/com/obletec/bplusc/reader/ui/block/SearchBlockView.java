/*
 * Builds a search block from the search_block_view layout: a keyword box, a search icon, three
 * radio-style class options and a super search button. The constructor normalises the search type
 * and picks a default block type, then initViews connects each widget to a small listener in this
 * package. Those listeners read or write this view's package fields, mainly keyWordEdit,
 * blockType, context and the radio images. The chosen blockType and the trimmed keyword leave
 * through startSearch in a PhySearchResult intent. recycle drops the view and context references.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.KeywordStore;
import com.obletec.bplusc.view.BaseSearchView;
import com.norsavio.client.R;

/**
 * 分类搜索列表
 */
public class SearchBlockView extends BaseSearchView implements AdapterView.OnItemSelectedListener{
	/**
	 * Overwritten by each new SearchBlockView, so it holds the most recently constructed one.
	 */
	private static SearchBlockView instance;
	private String keyBookName ;//书名
	private String keyAuthorName;//作者
	private String keyCategory;//分类
	private String keyDefault;//全部分类默认
	private String keyTag;//标签
	private String keyPublisher ;//出版社
	private String keyIsbn ;//ISBN
	private View blockView;
	/**
	 * Shared by resolveKeyType and startSearch: first the default keyword for the search type,
	 * later the trimmed text being searched.
	 */
	private String result;
	private LinearLayout classLayout;
	private LinearLayout allClassLayout;// 全部分类
	private LinearLayout nameClassLayout;// 按书名分类
	private LinearLayout authorClassLayout;	// 按作者分类
	/**
	 * Package-visible so the three class click listeners can swap their checked and unchecked
	 * drawables.
	 */
	ImageView allClassImage, nameClassImage, authorClassImage;
	private TextView allClassText, nameClassText, authorClassText;
	public EditText keyWordEdit;//关键字编辑框
	public ImageButton cleanButton;
	private String keyBookType;
	private String keyAuthorType;
	private String keyCategoryType;
	private String keyTagType;
	private String keyPublisherType;
	private String keyIsbnType;
	/**
	 * Stays "0" unless the constructor receives one of the codes it accepts.
	 */
	public String searchType = "0";
	/**
	 * Compared case-insensitively with "BookMainPage" by SearchFocusChangeListener.
	 */
	String source =""; //点击跳转的源头
	public Boolean hideClassView = false;//是否隐藏分类View
	private String hint = "";//编辑框提示语
	/**
	 * Package-visible for the listeners, which use it for resources, the input method service and
	 * starting activities.
	 */
	Context context;
	
	// 1：书名分类，2：作者分类，3：全部分类，6：全部渠道分类
	public int blockType;
	
	/**
	 * 搜索模块，blockType 区分搜索分类，为0时按 searchType 取默认值
	 */
	public SearchBlockView(Context context, String searchType, int blockType, String source,String hint ,boolean hideClass){
		super(context, null, false);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		instance = this;
		// A null or blank type leaves the field at "0". An unrecognised one is also mapped to "0",
		// so "7" becomes "0" while "47" is kept.
		if(searchType != null && searchType.trim().length() != 0) {
			if (searchType.equals("1") || searchType.equals("2") || searchType.equals("3") || 
					searchType.equals("5") || searchType.equals("47") || searchType.equals("99")) {
				this.searchType = searchType;
			} else {
				this.searchType = "0";
			}
		}
		this.source = source;
		this.hint = hint;
		// The default is chosen from the raw parameter, not the normalised field. With blockType
		// 0, an exact "47" gives 3, while null or "5" gives 6. A non-zero blockType is kept as
		// given.
		if (blockType == 0) {		
			if ("47".equals(searchType)) {
				this.blockType = 3;
			} else {
				this.blockType = 6;
			}
		} else {
			this.blockType = blockType;
		}
		// blockType and hideClassView must be set before initViews, because initClassViews reads
		// both to mark the selected option and to hide the class row.
		this.hideClassView = hideClass;
		initViews();
	}
	/**
	 * 搜索模块
	 */
	
	public SearchBlockView(Context context, String searchType,String source) {
		// Shows the class row with an empty hint and the type-based default block type.
		this(context, searchType, 0, source,"",false);
		this.context = context;
	}
	/**
	 * 隐藏分类的搜索模块
	 */	
	public SearchBlockView(Context context, String searchType,String source ,String hint) {
		// Hides the class row and applies the given hint, again with the type-based default block
		// type.
		this(context, searchType, 0, source,hint,true);
		this.context = context;
	}
	
	
	/**
	 * 初始化Views
	 */
	private void initViews() {
		// KeywordStore is initialised before resolveKeyType reads its stored types and keywords.
		KeywordStore.init(context);
		result = resolveKeyType(searchType);
		// rootView comes from inflateView. Every later widget lookup goes through blockView, so
		// this lookup comes first.
		blockView = rootView.findViewById(R.id.search_block_view_layout);

		keyWordEdit = (EditText) blockView
				.findViewById(R.id.key_word);
		
		cleanButton = (ImageButton) blockView.findViewById(R.id.clean_alltext_button);
		if (!"".equalsIgnoreCase(keyWordEdit.getText().toString())) {
			cleanButton.setVisibility(View.VISIBLE);
		} else {
			cleanButton.setVisibility(View.GONE);
		}
		
		//清除编辑框内容
		cleanButton.setOnClickListener(new CleanClickListener(this));
		//设置编辑框提示语
		if(hint!=null && !hint.equals("")){
			keyWordEdit.setHint(hint);
		}
		//点击其他区域时不会直接弹出输入框
		keyWordEdit.setFocusable(false);
		// Because the box starts unfocusable, taps go to ShowInputClickListener and long presses
		// to EditLongClickListener. Both make the box focusable again before requesting focus.
		keyWordEdit.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		//点击编辑框将直接弹出输入框
		keyWordEdit.setOnClickListener(new ShowInputClickListener(this));
		//长按文字编辑框获取焦点
		keyWordEdit.setOnLongClickListener(new EditLongClickListener(this));
		//回车键收起软键盘
		keyWordEdit.setOnKeyListener(new EnterKeyListener(this));
		keyWordEdit.addTextChangedListener(new SearchTextWatcher(this));

		// 搜索按钮
		ImageView searchView = (ImageView) blockView.findViewById(R.id.search);
		searchView.setClickable(true);
		// The icon is clickable but not focusable, so tapping it never pulls focus away from the
		// keyword box.
		searchView.setFocusable(false);
		//点击搜索按钮时执行搜索操作
		searchView.setOnClickListener(new SearchClickListener(this));
		//初始化分类
		initClassViews();
		//超级搜索
		LinearLayout superSearchLayout = (LinearLayout) blockView.findViewById(R.id.super_search_layout);
		Button superSearchButton = (Button) blockView.findViewById(R.id.super_search);
		superSearchButton.setClickable(true);
		superSearchButton.setFocusable(false);
		//点击超级搜索图标转向到超级搜索页面
		superSearchButton.setOnClickListener(new SuperSearchClickListener(this));
		//搜索类型为47时才显示超级搜索
		if ("47".equals(searchType)) {
			superSearchLayout.setVisibility(View.VISIBLE);
		} else {
			superSearchLayout.setVisibility(View.GONE);
		}
	}
	
	public EditText getKeyWordEdit() {
		return keyWordEdit;
	}
	
    /**
     * 根据搜索类型取默认关键字
     */
    public String resolveKeyType(String keyType) {
		// Reloads the stored types and keywords from KeywordStore on every call, so the result
		// reflects the store's current values.
		keyBookType = KeywordStore.getBookType();
		keyAuthorType = KeywordStore.getAuthorType();
		keyCategoryType = KeywordStore.getCategoryType();
		keyTagType = KeywordStore.getTagType();
		keyPublisherType = KeywordStore.getPublisherType();
		keyAuthorName= KeywordStore.getAuthorName();
		keyBookName = KeywordStore.getBookName();
		keyCategory = KeywordStore.getCategory();
		keyDefault = KeywordStore.getDefault();
		keyTag = KeywordStore.getTag();
		keyPublisher = KeywordStore.getPublisher();
		keyIsbn = KeywordStore.getIsbn();
		
		// A null type becomes the empty string so the comparisons below cannot throw.
		if (keyType == null){
			keyType = "";
		}

		// Types are compared case-insensitively in a fixed order and the first match wins. If two
		// stored types are equal, the earlier branch is used; a type matching none returns
		// keyDefault.
		if (keyType.equalsIgnoreCase(keyBookType)) {
			result = this.keyAuthorName;
		}else if (keyType.equalsIgnoreCase(keyAuthorType)) {
			result = this.keyBookName;
		}else if (keyType.equalsIgnoreCase(keyCategoryType)) {
			result = this.keyCategory;
		}else if (keyType.equalsIgnoreCase(keyTagType)) {
			result = this.keyTag;
		}
		else if (keyType.equalsIgnoreCase(keyPublisherType)) {
			result = this.keyPublisher;
		}
		else if (keyType.equalsIgnoreCase(keyIsbnType)) {
			result = this.keyIsbn;
		}
		else {
			result = this.keyDefault;
		}
		return result;
	}
    
	// 开始搜索
	protected void startSearch(EditText editText) {
		// The text is trimmed, so input of only spaces counts as blank and shows the toast instead
		// of searching.
		result = editText.getText().toString().trim();
		if (result.equalsIgnoreCase("")) {
			Toast.makeText(activity,R.string.search_block_edit_box_blank, Toast.LENGTH_SHORT).show();
		} else {
			//进行搜索时将渠道缓存设置为entitybook
			AppConfig.init(context);
			// The stored channel becomes "entitybook" before the results screen opens;
			// AllClassClickListener later reads it and picks block type 3.
			AppConfig.setChannel("entitybook");
			AppConfig.commit();
			Intent intent = new Intent(blockView.getContext(), PhySearchResult.class);
			intent.putExtra("KEYWORD", result);//关键字
			// blockType is sent as an int; for example, it is 2 after the author option was
			// tapped.
			intent.putExtra("SEARCHTYPE", blockType);//搜索类型
			activity.startActivity(intent);
		}
	}
	
	
	public View getBlockView() {
		return blockView;
	}
	
	// 加载搜索模块布局
	@Override
	protected void inflateView() {
		// Inflated without a parent; initViews then finds search_block_view_layout inside this
		// root.
		rootView = (LinearLayout)inflater.inflate(R.layout.search_block_view, null);
	}
	
	@Override
	public void onShown() {
		
	}


	@Override
	public void recycle() {
		// Base-class cleanup runs first; afterwards the view, text, type, source, context and
		// keyword box references are cleared, while the radio image fields keep their values.
		super.recycle();
		blockView = null;
		result = null;
		searchType = null;
		source = null;
		context = null;
		keyWordEdit = null;
	}
	
	/**
	 * 初始化分类按钮
	 */
	public void initClassViews() {
		// Depends on blockView, so it runs from initViews after the block layout has been found.
		classLayout = (LinearLayout) blockView.findViewById(R.id.search_class_view_layout);
		allClassLayout = (LinearLayout) classLayout.findViewById(R.id.all_class_view_layout);
		allClassImage = (ImageView) allClassLayout.findViewById(R.id.all_class_image_view);
		allClassText = (TextView) allClassLayout.findViewById(R.id.all_class_text_view);
		// Layout, image and text of each option are all made clickable and all get the same
		// listener below, so a tap anywhere on an option selects it.
		allClassLayout.setClickable(true);
		allClassImage.setClickable(true);
		allClassText.setClickable(true);
		
		nameClassLayout = (LinearLayout) classLayout.findViewById(R.id.name_class_view_layout);
		nameClassImage = (ImageView) nameClassLayout.findViewById(R.id.name_class_image_view);
		nameClassText = (TextView) nameClassLayout.findViewById(R.id.name_class_text_view);
		nameClassLayout.setClickable(true);
		nameClassImage.setClickable(true);
		nameClassText.setClickable(true);
		
		authorClassLayout = (LinearLayout) classLayout.findViewById(R.id.author_class_view_layout);
		authorClassImage = (ImageView) authorClassLayout.findViewById(R.id.author_class_image_view);
		authorClassText = (TextView) authorClassLayout.findViewById(R.id.author_class_text_view);
		authorClassLayout.setClickable(true);
		authorClassImage.setClickable(true);
		authorClassText.setClickable(true);
		
		// Block type 1 checks the name option and 2 the author option. Any other value, including
		// 3 and 6, checks the all-classes option.
		if (blockType == 1) {
			allClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
			nameClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_checked));
			authorClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		} else if (blockType == 2) {
			allClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
			nameClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
			authorClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_checked));
		} else {
			allClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_checked));
			nameClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
			authorClassImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		}
		
		//全部分类点击监听事件
		AllClassClickListener allClassListener = new AllClassClickListener(this);
		allClassLayout.setOnClickListener(allClassListener);
		allClassImage.setOnClickListener(allClassListener);
		allClassText.setOnClickListener(allClassListener);
		
		//书名分类点击事件
		NameClassClickListener nameClassListener = new NameClassClickListener(this);
		nameClassLayout.setOnClickListener(nameClassListener);
		nameClassImage.setOnClickListener(nameClassListener);
		nameClassText.setOnClickListener(nameClassListener);
		
		//作者分类点击事件
		AuthorClassClickListener authorClassListener = new AuthorClassClickListener(this);
		authorClassLayout.setOnClickListener(authorClassListener);
		authorClassImage.setOnClickListener(authorClassListener);
		authorClassText.setOnClickListener(authorClassListener);
		
		// Hiding the row leaves blockType as the constructor set it, so searches from a hidden row
		// use that default.
		if (hideClassView) {
			classLayout.setVisibility(View.GONE);
		} else {
			classLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Spinner positions map 0 to 6, 1 to 1 and 3 to 3; position 2 and any other position leave
		// blockType unchanged. This path does not redraw the radio images.
		switch(position){
			case 0:
				blockType = 6;
			break;
			case 1:
				blockType = 1;
			break;
			case 3:
				blockType = 3;
			break;
		}	
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
