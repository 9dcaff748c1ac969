/*
 * Recommendation banner for the bookshelf. The constructor registers a receiver for the
 * recommendation-ready action and inflates a hidden banner with close and click listeners.
 * showRecommend parses the ResponseData, fills the title and a shortened message from the first
 * item, makes the banner visible, records in the user preferences that it was shown and
 * unregisters the receiver. release unregisters the receiver if that has not happened yet. A
 * non-null receiver field means the receiver is still registered.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obletec.bplusc.preferences.UserPreferences;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * 精品推荐视图
 */
public class RecommendAdvertiseView {

    private LayoutInflater inflater;
    Context context;

    View view;
    private TextView titleView;
    private ImageView closeButton;
    private TextView messageView;
    private Button readButton;
    String link;

    private int screenWidth;
    ResponseData presenter;
    private IntentFilter filter;
    private ArrayList recommendList = new ArrayList();
    /**
     * The receiver is created by this initializer, which runs before the constructor body
     * registers it. It is set to null once unregistered, so it is never unregistered twice.
     */
    BroadcastReceiver receiver = new RecommendReceiver(this);

    public RecommendAdvertiseView(Context c, ResponseData rd) {
        context = c;
        presenter = rd;
        // Registration comes before the views are built. screenWidth is read once here and reused
        // by every later showRecommend.
        registerReceiver();
        initViews();
    }

    /**
     * 描述：注册广播，接收精品推荐数据获取成功的通知
     */
    private void registerReceiver() {
        // 获得宽度
        // 用于计算要显示几个字符
        screenWidth = getScreenWidth();
        filter = new IntentFilter();
        filter.addAction("GET_RECOMMENDMSG_SUCCESS_listenlistencpxy");
        // The field initializer has already created the receiver, so this check passes at
        // construction.
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 描述：初始化各个UI控件
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.bookshelf_advertise_view, null);

        // 设置宽和边距
        int advertiseHeight = context.getResources().getDimensionPixelSize(
                R.dimen.bookshelf_advertise_layout_height);
        LayoutParams FllparamsLayout = new LayoutParams(
                LayoutParams.FILL_PARENT, advertiseHeight);
        FllparamsLayout.gravity = Gravity.CENTER_HORIZONTAL;

        FllparamsLayout.topMargin = context.getResources().getDimensionPixelSize(
                R.dimen.bookshelf_advertise_margin_top);
        FllparamsLayout.bottomMargin = context.getResources().getDimensionPixelSize(
                R.dimen.bookshelf_advertise_margin_bottom);
        view.setLayoutParams(FllparamsLayout);

        titleView = (TextView)view.findViewById(R.id.recommend_title);
        closeButton = (ImageView)view.findViewById(R.id.recommend_title_close);
        messageView = (TextView)view.findViewById(R.id.recommend_msg);
        readButton = (Button)view.findViewById(R.id.recommend_to_read);

        // 为关闭按钮添加监听器
        closeButton.setOnClickListener(new RecommendCloseClickListener(this));

        // 为整个精品推荐视图添加监听器
        view.setOnClickListener(new RecommendClickListener(this));
        // The banner starts hidden; showRecommend makes it visible only when at least one
        // recommendation is parsed.
        view.setVisibility(View.GONE);
    }

    /**
     * 描述：处理推荐数据，以及显示推荐视图的内容
     */
    final void showRecommend() {

        // With no presenter the list keeps its previous value, which starts out empty, so nothing
        // is shown.
        if (presenter != null) {
            RecommendMsgParser parser = new RecommendMsgParser(presenter);
            recommendList = parser.parseRecommendations();
        }

        // Only the first recommendation supplies the link, title and message.
        if (recommendList != null && !recommendList.isEmpty()) {
            view.setVisibility(View.VISIBLE);
            // 取出link
            link = ((RecommendItem)recommendList.get(0)).getLink();
            // 取出标题
            String title = ((RecommendItem)recommendList.get(0)).getTitle();
            // 取出文本内容
            String message = ((RecommendItem)recommendList.get(0)).getMessage();
            // 读取字体大小
            int fontSize = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_text_size);
            // 视图距左右两边的边距
            int margin = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_margin_left);
            // 距左右两边的间距
            // 计算两边边距的总和（X2）
            int totalMargin = margin * 2;
            // 得到去除最左和最右的间距剩下的文本宽度
            int availableWidth = screenWidth - totalMargin;
            // 设置最多显示几个字符
            int maxLength = (int)(1.5 * availableWidth / fontSize);
            // 设置精品推荐标题
            if (title != null) {
                titleView.setText(title);

            }
            // 设置推荐内容
            if (message != null) {
                // maxLength allows 1.5 characters per font size of usable width. For example, a
                // 480 px screen with 20 px side margins and a 24 px font gives 1.5 * 440 / 24 =
                // 27.5, which is cast to 27.
                String messageToShow = null;
                // 调用精品推荐类似省略号功能方法
                messageToShow = ellipsize(message, maxLength);
                messageView.setText(messageToShow);
            }

            // 标记广告已显示过
            UserPreferences.init(context);
            // The preferences are initialized with this view's context before the flag is set and
            // saved.
            UserPreferences.setRecommendShown(true);
            UserPreferences.save();

            // 有精品推荐结果并准备以后,成功后尽快删除广播接收器以减少不必要的开销
            if (receiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // so the field is cleared right after, which makes release do nothing later.
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * Width in pixels from the application context's display metrics.
     */
    private int getScreenWidth() {
        Context app = context.getApplicationContext();
        Resources r = app.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 类似省略号的功能，文本过长则截取并在结尾显示
     */
    private String ellipsize(String msg, int length) {
        // A message longer than length keeps its first length characters plus "..."; with length
        // 27, a 40-character message becomes 30 characters.
        if (msg.length() > length) {
            msg = msg.substring(0, length) + "...";
        }
        return msg;
    }

    /**
     * Unregisters only if showRecommend has not already done so; a second call does nothing
     * because receiver is then null.
     */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
