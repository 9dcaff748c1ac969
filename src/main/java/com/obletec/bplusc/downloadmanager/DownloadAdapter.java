/*
 * Backs the download-manager list, where each row shows a cover image and a title, plus either a
 * progress bar with a pause/start/wait button or, once finished, the file size. createItemView
 * builds each row in code and bindView fills it; DownloadButtonListener reads the row index back
 * from the button tag and calls the DownloadListener. Three lists stay aligned by index: the
 * DownloadData items, their decoded bitmaps and their drawables. downloadingIndex marks the one
 * item in progress (-1 for none), and updateDownloadState moves it as state updates arrive. New
 * items are inserted at the head, so each insertion shifts every later index by one.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Raw list of DownloadData. DownloadButtonListener reads it directly through package access.
     */
    List dataList;
    /**
     * Set through setListener. DownloadButtonListener calls it when a row's status button is
     * tapped.
     */
    DownloadListener listener;
    /**
     * Kept index-aligned with dataList. Entries are added by loadImageDrawable and removed
     * alongside dataList entries. release recycles them.
     */
    private List bitmaps;
    /**
     * Cache of drawables, index-aligned with dataList. bindView fills it lazily, so it may be
     * shorter than dataList.
     */
    private List drawables;
    /**
     * Read once in the constructor, so later display width changes do not reach rows created
     * afterwards.
     */
    private int screenWidth;
    /**
     * resolveLocalPath probes this directory and the next two in order, and the first one holding
     * the file wins.
     */
    private String sdcardImageDir;
    private String dataImageDir;
    private String backupImageDir;
    /**
     * When true, removeItem and updateDownloadState call refresh themselves. Otherwise the caller
     * must refresh, as DownloadReceiver does.
     */
    private boolean notifyOnChange;
    // 当前正在下载的index
    private int downloadingIndex = -1;
    /**
     * One listener is shared by all rows. The row is identified by the index stored in the button
     * tag.
     */
    private View.OnClickListener clickListener = new DownloadButtonListener(this);

    /**
     * The given list is kept by reference, not copied. A null list gives an empty one; otherwise
     * the list is scanned for the first in-progress item.
     */
    public DownloadAdapter(Context c, List data, boolean doRefresh)
    {
        this.context = c;
        this.notifyOnChange = doRefresh;
        this.bitmaps = new ArrayList();
        this.drawables = new ArrayList();
        this.sdcardImageDir = "/sdcard/com.norsavio.client/Images/";
        this.dataImageDir = "/data/data/com.norsavio.client/com.norsavio.client/Images/";
        this.backupImageDir = "/data/data/com.norsavio.client/bak_image/";
        if (data != null)
        {
            dataList = data;
            findDownloadingIndex(data);
        }
        else
        {
            dataList = new ArrayList();
        }
        initScreenWidth();
    }

    /**
     * convertView is reused when given, and its ViewHolder tag is read back. Only a null view
     * triggers a new row build.
     */
    private View bindView(int index, View view)
    {
        if (view == null)
        {
            view = createItemView(index);
        }
        ViewHolder h = (ViewHolder) view.getTag();
        DownloadData ddata = (DownloadData) dataList.get(index);

        // Lazy image cache. When the cache holds exactly index entries, the image is decoded and
        // appended. For example, with 3 cached drawables, binding index 3 decodes and caches it,
        // while binding index 1 reuses entry 1.
        if (drawables.size() < index + 1)
        {
            String path = resolveLocalPath(ddata.imageUrl);
            h.thumbnail.setBackgroundDrawable(loadImageDrawable(index, path));
        }
        else
        {
            Drawable d = (Drawable) drawables.get(index);
            h.thumbnail.setBackgroundDrawable(d);
        }

        String p = ddata.name;
        if (p != null)
        {
            h.title.setText(p);
        }
        // 根据下载状态设置进度
        int currentSize = ddata.downloadedSize;
        // When the total is 0, percentOf gives Integer.MAX_VALUE, or 0 when the current size is
        // also 0.
        int totalSize = ddata.totalSize;
        // Floors the ratio, e.g. 999 of 1000 bytes gives 99, and 512000 of 1024000 gives 50.
        int percent = percentOf((double) currentSize, (double) totalSize);
        // 如果下载完成，显示文件大小
        if (ddata.state == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            String size = formatSize(totalSize);
            h.sizeText.setText(size + "M");
        }
        // 未完成时，设置下载进度
        else
        {
            // The index read back by DownloadButtonListener to find this row's data.
            h.status.setTag(index);
            h.status.setOnClickListener(clickListener);
            // 如果处于下载中，显示暂停按钮
            if (ddata.state == DownloadState.DOWNLOAD_STARTING.ordinal())
            {
                h.status.setText(this.context.getResources().getString(R.string.download_manage_status_pause));
                h.progressBar.setProgress(percent);
                h.progressBar.setSecondaryProgress(0);
            }
            // 如果处于暂停状态，显示开始按钮
            else if (ddata.state == DownloadState.DOWNLOAD_PAUSE.ordinal())
            {
                h.status.setText(this.context.getResources().getString(R.string.download_manage_status_start));
                h.progressBar.setProgress(0);
                h.progressBar.setSecondaryProgress(percent);
            }
            // 如果处于等待或出错状态，按钮上显示等待
            else if (ddata.state == DownloadState.DOWNLOAD_WAIT.ordinal() || ddata.state == DownloadState.DOWNLOAD_FAIL.ordinal())
            {
                h.status.setText(this.context.getResources().getString(R.string.download_manage_status_waitting));
                h.progressBar.setProgress(0);
                h.progressBar.setSecondaryProgress(percent);
            }
            // For example, 1572864 of 3145728 bytes shows "1.5M/3M".
            h.sizeText.setText(formatProgressText(currentSize, totalSize));
        }

        return view;
    }

    /**
     * 创建进度条
     */
    private ProgressBar createProgressBar(int width, int height, Drawable d)
    {
        // setFieldValue throws IllegalArgumentException when no field of that name exists in
        // ProgressBar's class chain, so building the row would fail there.
        ProgressBar progressBar = new ProgressBar(context);
        // 通过反射关闭仅不确定模式，使进度可以设置
        ReflectionUtil.setFieldValue(progressBar, "mOnlyIndeterminate", false);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        // The top margin is a quarter of the status button's font-size dimension.
        p.topMargin = (int) context.getResources().getDimension(R.dimen.download_manage_state_button_font_size) / 4;
        progressBar.setLayoutParams(p);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(d);
        progressBar.setMinimumHeight(height);
        return progressBar;
    }

    /**
     * @param currentSize
     *            当前大小（字节）
     * @param totalSize
     *            总大小（字节）
     */
    private String formatProgressText(int currentSize, int totalSize)
    {
        String current = formatSize(currentSize);
        String total = formatSize(totalSize);
        String progressText = current + "M/" + total + "M";
        return progressText;
    }

    /**
     * 更新列表某一项
     * 
     * @param index
     *            item序号
     */
    private void updateItem(int index, DownloadData data)
    {
        // If the slot at index holds a different taskKey, the item is located again by groupKey
        // and contentId. A null taskKey skips this check and overwrites the given slot.
        if (data.taskKey != null && !data.taskKey.equals(((DownloadData) dataList.get(index)).taskKey))
        {
            index = indexOfDownload(data);
        }
        // An index of -1 or past the end leaves the list untouched. Replacing in place keeps the
        // cached image of the previous item at that slot.
        if (index >= 0 && dataList.size() >= index + 1)
        {
            dataList.remove(index);
            dataList.add(index, data);
        }
    }

    /**
     * 从具体的下载管理数据中找到正在下载的序号，用于列表每一项的更新
     */
    private void findDownloadingIndex(List newData)
    {
        // The first in-progress item wins. When none is found, downloadingIndex keeps its previous
        // value, which is why setData resets it beforehand.
        for (int i = 0; i < newData.size(); i++)
        {
            if (((DownloadData) newData.get(i)).state == DownloadState.DOWNLOAD_STARTING.ordinal())
            {
                this.downloadingIndex = i;
                break;
            }
        }
    }

    /**
     * Inserts at index, so entries after it shift up by one. addItem relies on this when inserting
     * at 0.
     */
    private BitmapDrawable loadImageDrawable(int index, String path)
    {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        BitmapDrawable d = new BitmapDrawable(bmp);
        this.bitmaps.add(index, bmp);
        this.drawables.add(index, d);
        return d;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bindView(position, convertView);
    }

    /**
     * Sizes derive from two dimension resources. For example, itemHeight 100 and padding 10 give
     * innerHeight 80, thumbnail width 60, title height 32 (80/5*2), info height 48, progress
     * height 13, and a status button of 60x26.
     */
    private View createItemView(int position)
    {
        // 初始化各部分宽高
        int padding = (int) this.context.getResources().getDimension(R.dimen.download_manage_padding);
        int itemHeight = (int) this.context.getResources().getDimension(R.dimen.download_manage_item_height);
        int innerHeight = itemHeight - 2 * padding;
        // Based on the full screen width, not the parent's width.
        int innerWidth = this.screenWidth - 2 * padding;
        // 封面宽度为高度的3/4
        int thumbnailWidth = innerHeight * 3 / 4;
        int titleHeight = innerHeight / 5 * 2;
        int infoHeight = innerHeight - titleHeight;
        int progressHeight = innerHeight / 6;
        // Integer division comes first: innerWidth 700 gives 700/20*9 = 315, about 45 percent.
        int progressWidth = innerWidth / 20 * 9;
        int status_TV_width = innerHeight * 3 / 4;
        int status_TV_height = innerHeight / 3;

        ViewHolder holder = new ViewHolder();

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams tll = new LinearLayout.LayoutParams(screenWidth - padding, innerHeight);
        tll.gravity = Gravity.CENTER;
        ll.setLayoutParams(tll);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));

        // 创建缩略图部分

        ImageView thumbnail = new ImageView(context);
        thumbnail.setLayoutParams(new ViewGroup.LayoutParams(thumbnailWidth, innerHeight));

        LinearLayout subInfoLayout = new LinearLayout(context);
        subInfoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, innerHeight));
        subInfoLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, titleHeight));
        titleBar.setPadding(padding, 0, 0, 0);
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams rlp;
        titleView.setLayoutParams(rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 - 1);
        titleView.setTextColor(context.getResources().getColor(R.color.download_manage_title_font_textcolor));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleBar.addView(titleView);
        subInfoLayout.addView(titleBar);

        RelativeLayout infoBar = new RelativeLayout(context);
        infoBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, infoHeight));
        infoBar.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        infoBar.setPadding(padding, 0, 0, 0);
        // The progress bar and status button exist only if the item was unfinished when the row
        // was built. For finished rows those ViewHolder fields stay null, and bindView touches
        // them only in its unfinished branch.
        if (((DownloadData) dataList.get(position)).state != DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            ProgressBar progressBar = createProgressBar(progressWidth, progressHeight, context.getResources()
                    .getDrawable(R.drawable.download_manage_progress_style));
            infoBar.addView(progressBar);
            holder.progressBar = progressBar;

            // 创建下载状态的按钮
            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(status_TV_width, status_TV_height);
            alp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TextView status = new TextView(context);
            status.setLayoutParams(alp);
            status.setGravity(Gravity.RIGHT);
            status.setTextColor(context.getResources().getColor(R.color.local_file_button_import));
            status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 - 1);
            infoBar.addView(status);
            holder.status = status;
        }

        TextView sizeText = new TextView(context);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, innerHeight / 4);
        rlp.topMargin = progressHeight + progressHeight / 2;
        sizeText.setLayoutParams(rlp);
        sizeText.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        sizeText.setTextColor(context.getResources().getColor(R.color.download_manage_inf_font_textcolor));
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        sizeText.setGravity(Gravity.BOTTOM);
        infoBar.addView(sizeText);
        subInfoLayout.addView(infoBar);

        ll.addView(thumbnail);
        ll.addView(subInfoLayout);

        LinearLayout tll1 = new LinearLayout(context);
        tll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight));
        tll1.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        tll1.setOrientation(LinearLayout.VERTICAL);
        tll1.setGravity(Gravity.CENTER);
        tll1.addView(ll);

        LinearLayout tll2 = new LinearLayout(context);
        tll2.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        tll2.setGravity(Gravity.CENTER);
        tll2.addView(tll1);

        // Blocks focus on the children so the row itself takes item clicks for
        // ListItemClickListener, while the status text keeps its own click listener.
        tll2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        holder.thumbnail = thumbnail;
        holder.title = titleView;
        holder.sizeText = sizeText;
        // bindView reads this holder back with getTag.
        tll2.setTag(holder);

        return tll2;
    }

    private String formatSize(int size)
    {
        // Bytes become megabytes as a float. BigDecimal turns exponent strings such as 9.536743E-5
        // into plain digits, so the dot search below works.
        String s = new BigDecimal(String.valueOf(size / 1024.0f / 1024.0f)).toPlainString();
        int dotIndex = s.indexOf(".");
        int afterDot = s.substring(dotIndex + 1).length();
        // More than two decimals are truncated, not rounded. For example, 1000000 bytes gives
        // "0.9536743", then "0.95". Going through Double also drops a trailing zero, e.g. "0.90"
        // becomes "0.9".
        if (afterDot > 2)
        {
            int sub_end = dotIndex + 3;
            s = String.valueOf(Double.valueOf(s.substring(0, sub_end)).doubleValue());
        }
        else if (s.endsWith("0"))
        {
            s = s.substring(0, dotIndex);
        }
        return s;
    }

    /**
     * 计算显示进度条时要使用的百分比
     * 
     * @param current
     *            当前大小
     * @param total
     *            总大小
     */
    private int percentOf(double current, double total)
    {
        // Truncates toward the lower whole percent, e.g. 2 of 3 gives 66.
        return (int) Math.floor((current / total) * 100);
    }

    /**
     * ListItemClickListener fetches rows through getItemData, not through this method.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * 
     * 获取屏幕宽度
     */
    private void initScreenWidth()
    {
        // The default display's width in pixels, used for the row and progress bar widths.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * 新加入一个下载任务，1、Adapter中如果不存在则加入这个任务 2、Adapter中如果存在这个任务则更新
     */
    private void addDownload(DownloadData data)
    {
        // Items match by groupKey plus contentId. A new item goes to the head and becomes the
        // downloading one at index 0; an existing one is updated in place and marked downloading.
        int index = indexOfDownload(data);
        if (index == -1)
        {
            addItem(data);
            // 新加入的项位于列表头部，所以序号为0
            downloadingIndex = 0;
        }
        else
        {
            updateItem(index, data);
            downloadingIndex = index;
        }
    }

    /**
     * 解析出本地绝对路径
     */
    public String resolveLocalPath(String url)
    {
        String localPath = null;
        if (!StringUtils.isEmpty(url))
        {
            if (url.startsWith("http://"))
            {
                localPath = sdcardImageDir + DeviceUtil.toFileName(url);
                String dataPath = dataImageDir + DeviceUtil.toFileName(url);
                String backupPath = backupImageDir + DeviceUtil.toFileName(url);
                if (!FileUtil.exists(localPath))
                {
                    if (FileUtil.exists(dataPath))
                    {
                        localPath = dataPath;
                    }
                    else if (FileUtil.exists(backupPath))
                    {
                        localPath = backupPath;
                    }
                    else
                    {
                        localPath = null;
                    }
                }
            }
            else if (FileUtil.exists(url))
            {
                localPath = url;
            }
        }
        return localPath;
    }

    /**
     * Returns the live list, not a copy. DownloadReceiver checks its size and membership.
     */
    public List getData()
    {
        return this.dataList;
    }

    public void removeItem(int index)
    {
        // Indexes past the end are ignored.
        if (this.dataList.size() == 0 || this.dataList.size() - 1 < index)
        {
            return;
        }
        // Keeps downloadingIndex on the same item. Removing index 1 while 3 is downloading moves
        // it to 2, and removing the downloading item itself clears it to -1.
        if (index < this.downloadingIndex)
        {
            this.downloadingIndex--;
        }
        else if (index == this.downloadingIndex)
        {
            this.downloadingIndex = -1;
        }
        this.dataList.remove(index);
        // The caches may be shorter than dataList because images load lazily, hence the size
        // checks.
        if (drawables.size() > index)
        {
            drawables.remove(index);
        }
        if (bitmaps.size() > index)
        {
            bitmaps.remove(index);
        }
        if (notifyOnChange)
        {
            refresh();
        }
    }

    /**
     * 根据下载的状态更新这个下载的任务
     */
    public void updateDownloadState(DownloadData data)
    {
        // 开始下载的
        if (data.state == DownloadState.DOWNLOAD_STARTING.ordinal())
        {
            // 如果已经存在正在下载的任务，则更新下载任务
            if (downloadingIndex != -1)
            {
                // While an item is tracked, a starting update overwrites that slot. updateItem
                // redirects by key if the taskKey differs.
                updateItem(downloadingIndex, data);
            }
            else
            {
                addDownload(data);
            }
        }
        // 已经完成的应该从正在下载的地方删掉，放到下载完成的列表中
        else if (data.state == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            // 出现了下载的任务管理中没有的情况
            if (this.dataList.size() < this.downloadingIndex + 1)
            {
                return;
            }
            if (downloadingIndex == -1)
            {
                downloadingIndex = indexOfDownload(data);
                // 出现了下载的任务管理中没有的情况
                if (downloadingIndex == -1)
                {
                    return;
                }
            }
            // The finished item leaves this list. Its cached image is removed with it.
            this.dataList.remove(downloadingIndex);
            if (drawables.size() > downloadingIndex)
            {
                drawables.remove(downloadingIndex);
            }
            if (bitmaps.size() > downloadingIndex)
            {
                bitmaps.remove(downloadingIndex);
            }
            this.downloadingIndex = -1;
        }
        // 等待开始的
        else if (data.state == DownloadState.DOWNLOAD_WAIT.ordinal())
        {
            // A new waiting item goes to the head and pushes the tracked item down one, e.g. from
            // 2 to 3. A known item is replaced in place.
            int index = indexOfDownload(data);
            if (index == -1)
            {
                addItem(data);
                if (this.downloadingIndex != -1)
                {
                    this.downloadingIndex++;
                }
            }
            else
            {
                updateItem(index, data);
            }
        }
        // 暂停的
        else if (data.state == DownloadState.DOWNLOAD_PAUSE.ordinal())
        {
            // Only the tracked item's state changes; the sizes in the incoming data are not
            // copied. Afterwards nothing is tracked.
            if (this.downloadingIndex == -1) // 出现了下载的任务管理中没有的情况
            {
                return;
            }
            ((DownloadData) this.dataList.get(this.downloadingIndex)).state = DownloadState.DOWNLOAD_PAUSE.ordinal();
            this.downloadingIndex = -1;
        }
        // 出错的
        else if (data.state == DownloadState.DOWNLOAD_FAIL.ordinal())
        {
            // Tracking is cleared only when the failed item is the tracked one. The stored item
            // keeps its previous state.
            int index = indexOfDownload(data);
            if (this.downloadingIndex == index)
            {
                this.downloadingIndex = -1;
            }
        }
        if (this.notifyOnChange)
        {
            refresh();
        }
    }

    public void setListener(DownloadListener l)
    {
        this.listener = l;
    }

    public void setData(List data)
    {
        // A null or empty list is ignored, so the previous list stays.
        if (data == null || data.size() == 0)
        {
            return;
        }
        // Stored by reference. Unlike the lazy path in bindView, every image is decoded eagerly
        // here.
        this.dataList = data;
        this.bitmaps.clear();
        this.drawables.clear();
        for (int i = 0; i < data.size(); i++)
        {
            loadImageDrawable(i, resolveLocalPath(((DownloadData) data.get(i)).imageUrl));
        }
        this.downloadingIndex = -1;
        findDownloadingIndex(data);
    }

    /**
     * An item's identity is groupKey plus contentId, and the first match is returned, or -1 if
     * there is none. equals is called on the stored item's keys, so those must be non-null.
     */
    public int indexOfDownload(DownloadData data)
    {
        int index = -1;
        for (int i = 0; i < this.dataList.size(); i++)
        {
            if (((DownloadData) this.dataList.get(i)).groupKey.equals(data.groupKey)
                    && ((DownloadData) this.dataList.get(i)).contentId.equals(data.contentId))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns null only for an empty list. Any other out-of-range index goes to List.get, which
     * throws.
     */
    public DownloadData getItemData(int index)
    {
        return dataList.size() == 0 ? null : (DownloadData) dataList.get(index);
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    /**
     * The lists are nulled here, and getCount and the other methods dereference them, so the
     * adapter must not be used after release. Drawables are dropped before their bitmaps are
     * recycled.
     */
    public void release()
    {
        if (this.dataList != null)
        {
            this.dataList.clear();
            this.dataList = null;
        }
        if (this.drawables != null)
        {
            this.drawables.clear();
            this.drawables = null;
        }
        if (this.bitmaps != null)
        {
            for (int i = 0; i < this.bitmaps.size(); i++)
            {
                if (this.bitmaps.get(i) != null)
                {
                    ((Bitmap) this.bitmaps.get(i)).recycle();
                }
            }
            this.bitmaps.clear();
            this.bitmaps = null;
        }
    }

    /**
     * Inserts at the head of both dataList and the caches and decodes the image immediately.
     * Callers adjust downloadingIndex for the shift: addDownload sets it to 0, and the waiting
     * branch increments it.
     */
    public void addItem(DownloadData data)
    {
        this.dataList.add(0, data);
        loadImageDrawable(0, resolveLocalPath(data.imageUrl));
    }

    @Override
    public int getCount()
    {
        return this.dataList.size();
    }
}
