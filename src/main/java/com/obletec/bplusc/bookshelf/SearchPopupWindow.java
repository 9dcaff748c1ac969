/*
 * Full-screen search popup over the local bookshelf. The constructor builds the window and its
 * content: a keyword box, search and clear buttons, and a translucent shadow whose click closes
 * the popup. The listener fields are separate classes that read and write this popup's context,
 * keywordEdit, keyword and callback. dismiss clears those references and calls resetFilter on the
 * callback, so code that runs after dismissal must allow for null values.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * LocalBookShelf查询输入框弹出页面
 */
public class SearchPopupWindow extends PopupWindow {

    Context context;
    EditText keywordEdit;
    /**
     * Holds the text captured by the search button, not the box's live text; it becomes null after
     * dismiss.
     */
    String keyword = "";
    private ImageButton searchButton;
    ImageButton clearButton;
    SearchPopupCallback callback;
    private ImageView triangleIcon;

    /**
     * 实例化
     */
    public SearchPopupWindow(Context c, SearchPopupCallback callback) {
        super(c);
        context = c;
        this.callback = callback;
        initWindow();
    }

    @SuppressWarnings("deprecation")
    private void initWindow() {

        // The window fills the screen, and the shadow view covers the area around the search box.
        setWindowLayoutMode(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // PopupWindow reacts to outside touches and the back key only when a background is set, so
        // an empty BitmapDrawable is supplied.
        setBackgroundDrawable(new BitmapDrawable());
        View pop = createContentView(context);
        // 设置弹出窗体的View
        setContentView(pop);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
    }

    /**
     * 生成页面内容
     */
    private View createContentView(Context context) {
        // 获取布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.localbookshelf_popwindow_search, null);
        // 获取组件
        keywordEdit = (EditText)view.findViewById(R.id.keyword_text);
        searchButton = (ImageButton)view.findViewById(R.id.search_button);
        clearButton = (ImageButton)view.findViewById(R.id.clean_alltext_button);
        TextView shadowView = (TextView)view.findViewById(R.id.shadow);
        // The shadow background's alpha is set to 200 out of 255, which keeps it partly
        // see-through.
        shadowView.getBackground().setAlpha(200);

        // 修改三角区块的左padding
        triangleIcon = (ImageView)view.findViewById(R.id.triangle_icon);
        FrameLayout.LayoutParams triangle_params = (FrameLayout.LayoutParams)triangleIcon
                .getLayoutParams();
        int width = context.getResources().getDisplayMetrics().widthPixels;

        // Integer arithmetic: on a 480 px wide screen this gives 96 + 48 - 12 = 132 px.
        int leftMargin = width / 5 + width / 5 / 2 - 12;
        triangle_params.leftMargin = leftMargin;

        triangleIcon.setLayoutParams(triangle_params);

        // 设置监听
        searchButton.setOnClickListener(searchClickListener);
        clearButton.setOnClickListener(clearClickListener);
        keywordEdit.addTextChangedListener(textWatcher);
        shadowView.setOnClickListener(closeClickListener);

        return view;
    }

    /**
     * 搜索按钮
     */
    protected View.OnClickListener searchClickListener = new SearchClickListener(this);

    /**
     * 清除按钮
     */
    protected View.OnClickListener clearClickListener = new ClearTextClickListener(this);

    /**
     * 文本框
     */
    protected TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * 关闭窗体
     */
    private View.OnClickListener closeClickListener = new CloseClickListener(this);

    @Override
    public void dismiss() {
        // After this, context, keywordEdit, keyword and both buttons are null, and the popup is
        // not set up to be shown again.
        context = null;
        keywordEdit = null;
        keyword = null;

        searchButton = null;
        clearButton = null;

        // 回调
        callback.resetFilter();

        super.dismiss();
    }

}
