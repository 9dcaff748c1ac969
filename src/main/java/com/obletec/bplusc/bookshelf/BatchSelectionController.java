/*
 * Drives the bookshelf's batch edit-and-delete mode: bindViews wires the bottom bar's delete,
 * cancel and select-all buttons, and enterBatchMode then shows the bar for the shelf's record
 * list. The select, deselect and row clicks change each record's isSelected flag, and
 * refreshSelectionState counts those flags to pick one of three button states. Delete opens a
 * dialog whose confirm action removes each selected record by one of several routes and then
 * clears the selection. The flags live in the shelf's own list, so the shelf's adapter redraws
 * from the same objects this class changes.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.QueuedDialog;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.ReadNotificationHelper;
import com.norsavio.client.R;

import java.util.List;

/**
 * 编辑删除模式管理
 *
 */
public class BatchSelectionController {
    LocalBookShelf shelf;
    /**
     * 编辑删除模式底部控制按钮layout
     */
    RelativeLayout bottomLayout;
    /**
     * 编辑模式"删除"按钮
     */
    private Button deleteButton;
    /**
     * 编辑模式"取消"按钮
     */
    private Button cancelSelectButton;
    /**
     * 编辑模式"全选"按钮
     */
    private Button selectAllButton;
    /**
     * 可选中选中状态字体颜色
     */
    private int selectedTextColor;
    /**
     * 选中的记录总个数
     */
    private int selectedCount;
    // defined state
    private final int allSelectedState = 1;
    /**
     * The three state codes 1, 2 and 3 are compared only inside updateButtonStates; any other
     * value leaves the buttons unchanged.
     */
    private final int noneSelectedState = 2;
    private final int partialSelectedState = 3;
    ShelfGridAdapter dataAdapter;
    /**
     * 编辑删除模式记录总个数
     */
    private int totalCount = 0;
    /**
     * Set by enterBatchMode. The select, deselect and counting loops read only the first
     * totalCount entries, so totalCount must not exceed the list size or get throws
     * IndexOutOfBoundsException.
     */
    private List<DownloadData> items;
    /**
     * Created by createHandler at most once per controller.
     */
    Handler refreshHandler;
    Context context;

    public BatchSelectionController(LocalBookShelf shelf) {
        this.shelf = shelf;
        // The context is copied from the shelf at construction, so the shelf's context must
        // already be set when this controller is built.
        this.context = this.shelf.context;
    }

    /**
     * 删除按钮点击响应
     */
    protected View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    /**
     * 取消选择按钮点击响应
     */
    protected View.OnClickListener cancelSelectClickListener = new CancelSelectClickListener(this);
    /**
     * 全选按钮点击响应
     */
    protected View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);

    /**
     * 根据当前选中记录状态刷新按钮可选状态
     * @param state 当前选中记录状态
     */
    private void updateButtonStates(int state) {

        // Needs bindViews to have set the buttons and selectedTextColor first; called earlier, it
        // throws NullPointerException. All selected: delete and cancel are enabled, and select-all
        // is greyed out because nothing is left to select.
        if (state == allSelectedState) {

            deleteButton.setTextColor(selectedTextColor);
            deleteButton.setEnabled(true);
            cancelSelectButton.setTextColor(selectedTextColor);
            cancelSelectButton.setEnabled(true);
            selectAllButton.setTextColor(Color.GRAY);
            selectAllButton.setEnabled(false);

        } else if (state == noneSelectedState) {

            // None selected: delete and cancel are greyed out because there is nothing to act on,
            // and select-all stays enabled.
            deleteButton.setTextColor(Color.GRAY);
            deleteButton.setEnabled(false);
            cancelSelectButton.setTextColor(Color.GRAY);
            cancelSelectButton.setEnabled(false);
            selectAllButton.setTextColor(selectedTextColor);
            selectAllButton.setEnabled(true);

        } else if (state == partialSelectedState) {

            // Partly selected: all three buttons are enabled.
            deleteButton.setTextColor(selectedTextColor);
            deleteButton.setEnabled(true);
            cancelSelectButton.setTextColor(selectedTextColor);
            cancelSelectButton.setEnabled(true);
            selectAllButton.setTextColor(selectedTextColor);
            selectAllButton.setEnabled(true);
        }
    }

    /**
     * 删除记录
     * @param bookItem 选中的记录
     * @param isDeleteResource 连载记录是否同时删除下载文件
     */
    private void removeItem(DownloadData bookItem, boolean isDeleteResource) {

        // The download notification is cleared only when the removed record is the running download.
        if (ReadNotificationHelper.currentDownloadId != null && ReadNotificationHelper.currentDownloadId.equals(bookItem.recordId)) {
            // The download notification is dismissed only when its running download id matches
            // this record's id.
            ReadNotificationHelper.cancelNotification(context, NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
        }

        // Picks one of three removal routes: the current-selection record, serial books, or
        // everything else, which is split by whether the download has finished.
        if (bookItem.recordId == LocalBookShelf.currentSelection) {

            // The current-selection record is deleted by content id through deleteLocalBook, and
            // isDeleteResource is ignored.
            OfflineBookManager.getInstance(context).deleteLocalBook(bookItem.contentId);
        } else if (BookTypeChecker.isSerial(bookItem.contentType)) {

            // Serial books are the only route where the caller's isDeleteResource flag decides
            // whether downloaded files are removed too.
            OfflineBookManager.getInstance(context).removeDownload(bookItem, isDeleteResource);

        } else {

            /**
             * 用以判断通知栏是否是当前删除的下载
             */
            if (ReadNotificationHelper.currentDownloadId != null && ReadNotificationHelper.currentDownloadId.equals(bookItem.recordId)) {

                ReadNotificationHelper.cancelNotification(context, NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
            }

            // A finished download is removed together with its files. An unfinished one first
            // sends a DOWNLOAD_DELETE request carrying its url and record to the download
            // presenter, then drops the record with the file flag false.
            if (bookItem.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {

                OfflineBookManager.getInstance(context).removeDownload(bookItem, true);
            } else {

                DownloadContentPresenter down = new DownloadContentPresenter(context, null, DownloadType.DOWNLOAD_DELETE);

                Bundle startBundle = new Bundle();
                startBundle.putString("url", bookItem.url);
                startBundle.putSerializable("downloadData", bookItem);
                down.sendRequest(startBundle);

                OfflineBookManager.getInstance(context).removeDownload(bookItem, false);
            }
        }
    }

    /**
     * 删除选中项
     */
    private void deleteSelected(boolean isDeleteResource) {

        // Walks the whole list by items.size() rather than totalCount, and passes the same
        // isDeleteResource flag to every selected entry.
        int size = items.size();
        for (int i = 0; i < size; i++) {

            DownloadData bookItem = items.get(i);
            if (bookItem.isSelected) {

                removeItem(bookItem, isDeleteResource);
            }
        }
    }

    /**
     * 判断选中项中是否有连载记录
     * @return true:有连载记录；false:无连载记录
     */
    private boolean hasSelectedSerialBook() {
        // Returns true at the first selected serial entry, and false when nothing is selected or
        // totalCount is 0.
        for (int i = 0; i < totalCount; i++) {
            DownloadData data = items.get(i);
            if (data.isSelected) {
                if (BookTypeChecker.isSerial(data.contentType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 初始化Handler
     */
    final void createHandler() {
        // Keeps the first handler, so repeated calls do not replace it.
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler(this);
        }
    }

    /**
     * 全选
     */
    final void selectAll() {
        // Marks the first totalCount entries. The buttons are set at once; the recount then
        // arrives at the same state after the adapter redraws.
        for (int i = 0; i < totalCount; i++) {
            items.get(i).isSelected = true;
        }

        // 修改按钮可点击状态
        updateButtonStates(allSelectedState);

        shelf.updateAdapter();
        refreshSelectionState();
    }

    /**
     * 弹出删除对话框
     */
    public void showDeleteDialog() {

        // 自定义删除对话框Layout
        View dlgView = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        // 删除对话框标题
        TextView tv = (TextView) dlgView.findViewById(R.id.DialogText);
        // 分割线
        LinearLayout line = (LinearLayout) dlgView.findViewById(R.id.line_layout);
        // 自定制checkBox区
        LinearLayout checkBoxLayout = (LinearLayout) dlgView.findViewById(R.id.DialogLinearLayout_checkbox);
        // 自定制checkBox
        final CheckBox checkBox = (CheckBox) dlgView.findViewById(R.id.DialogImage_checkbox);

        // Example: with 5 of 5 selected the dialog shows the clear-list text, and with 2 of 5 it
        // shows the delete text.
        if (selectedCount >= totalCount) {

            String text = context.getString(R.string.clear_download_list);
            tv.setText(text);
        } else {

            String text = context.getString(R.string.delete_current_downloading);
            tv.setText(text);
        }

        // The checkbox row appears only when a selected entry is serial. Its checked state is
        // passed to every removal, but only the serial route uses it.
        boolean hasSerialBook = hasSelectedSerialBook();

        if (hasSerialBook) {
            line.setVisibility(View.VISIBLE);
            checkBoxLayout.setVisibility(View.VISIBLE);

        } else {
            line.setVisibility(View.GONE);
            checkBoxLayout.setVisibility(View.GONE);
        }

        QueuedDialog builder = new QueuedDialog(context, dlgView);
        builder.setConfirmAction(new Runnable() {

            @Override
            public void run() {

                // Deletion must come before deselectAll, because it finds its targets through the
                // isSelected flags that deselectAll clears.
                deleteSelected(checkBox.isChecked());

                deselectAll();
                shelf.updateAdapter();
                refreshSelectionState();
            }
        }).show();
    }

    /**
     * 绑定views。
     * @param v LocalBookShelf
     */
    public void bindViews(View v){
        // Must run before enterBatchMode, hideBottomBar or any state update, since each of them
        // uses these views.
        bottomLayout = (RelativeLayout)v.findViewById(R.id.local_bottom_layout);

        deleteButton = (Button) v.findViewById(R.id.local_delete_button);
        cancelSelectButton = (Button) v.findViewById(R.id.local_cancelSelect_button);
        selectAllButton = (Button) v.findViewById(R.id.local_selectAll_button);

        // Keeps the delete button's normal layout color, so buttons greyed out in one state can
        // return to it in another.
        selectedTextColor = deleteButton.getTextColors().getDefaultColor();

        deleteButton.setOnClickListener(deleteClickListener);
        cancelSelectButton.setOnClickListener(cancelSelectClickListener);
        selectAllButton.setOnClickListener(selectAllClickListener);

    }

    /**
     * 删除项目并选择是否删除连载下载文件
     *
     * @param data
     */
    public void showDeleteItemDialog(final DownloadData data) {

        // 自定义删除对话框Layout
        View dlgView = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        // 标题
        TextView title = (TextView) dlgView.findViewById(R.id.DialogText);
        // 自定制checkBox区
        LinearLayout checkBoxLayout = (LinearLayout) dlgView.findViewById(R.id.DialogLinearLayout_checkbox);
        // 分割线
        LinearLayout lineLayout = (LinearLayout) dlgView.findViewById(R.id.line_layout);

        // 自定制checkBox
        final CheckBox checkBox = (CheckBox) dlgView.findViewById(R.id.DialogImage_checkbox);

        // The single-item dialog always uses the delete_current_downloading title, whatever the
        // selection.
        String text = context.getString(R.string.delete_current_downloading);
        title.setText(text);

        boolean isSerial = BookTypeChecker.isSerial(data.contentType);

        if (isSerial) {
            lineLayout.setVisibility(View.VISIBLE);
            checkBoxLayout.setVisibility(View.VISIBLE);
            // Tapping anywhere in the checkbox row flips the box, so the row works as one larger
            // target.
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

        } else {
            lineLayout.setVisibility(View.GONE);
            checkBoxLayout.setVisibility(View.GONE);
        }

        QueuedDialog builder = new QueuedDialog(context, dlgView);
        builder.setConfirmAction(new Runnable() {

            @Override
            public void run() {

                // Removes only this record; selection flags and the shelf display are not
                // refreshed here.
                removeItem(data, checkBox.isChecked());

            }

        }).show();

    }

    /**
     * 此时bookshelf正处于编辑模式
     * @param data 当前bookshelf的所有记录
     * @param totalBookcount 当前bookshelf的书籍个数
     */
    public void enterBatchMode(List<DownloadData> data, int totalBookcount){
        // Keeps a reference to the caller's list rather than a copy, so selection changes made
        // here are visible to the shelf.
        items = data;
        totalCount = totalBookcount;
        bottomLayout.setVisibility(View.VISIBLE);

        // Sets the buttons from whatever isSelected flags the list already carries.
        refreshSelectionState();
    }

    /**
     * 取消选择
     */
    public void deselectAll(){
        for (int i = 0; i < totalCount; i++) {
            items.get(i).isSelected = false;
        }

        // 修改按钮可点击状态
        updateButtonStates(noneSelectedState);
        shelf.updateAdapter();
        refreshSelectionState();
    }

    /**
     * 获取被选中的个数,如果个数不等于总数,则显示部分选中,如果个数等于总数,显示全部选中
     */
    public void refreshSelectionState() {
        // Example: totalCount 5 with entries 0 and 3 selected gives selectedCount 2.
        selectedCount = 0;
        for (int i = 0; i < totalCount; i++) {
            DownloadData item = items.get(i);
            if (item.isSelected) {
                // 被选中的记录个数
                selectedCount++;
            }
        }

        // Continuing the example, 2 of 5 gives the partial state, 5 of 5 gives all, and 0 gives
        // none; a totalCount of 0 always ends in none.
        if (selectedCount > 0) {
            if (selectedCount >= totalCount) {
                // 全部被选中
                updateButtonStates(allSelectedState);
            } else {
                // 部分被选中
                updateButtonStates(partialSelectedState);
            }
        } else {
            updateButtonStates(noneSelectedState);
        }
    }

    public void hideBottomBar(){
        // Only hides the bar; the selection flags and items stay as they are.
        bottomLayout.setVisibility(View.GONE);
    }

}
