/*
 * Full-screen filter popup over the bookshelf, with three tabs, a pointer triangle and a dimmed
 * shadow area. The constructor creates both click listeners before setupWindow, because createView
 * attaches them while inflating the content. The tab highlighted on opening comes from AppConfig's
 * stored shelf filter. A tab click saves the new value, asks the callback to refresh and
 * dismisses; a shadow click only dismisses. dismiss drops the view references and always calls
 * callback.resetFilter, so callback must be set before the popup can be dismissed.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

/**
 * Filter on the existing bookshelf data
 */
public class BookFilterPopup extends PopupWindow {
    private TextView allTab;
    private TextView onlineTab;
    private TextView localTab;
    private ImageView triangleIcon;
    /**
     * Package-private so FilterTabClickListener can call refresh on it. It is assigned after
     * setupWindow, which does not use it.
     */
    SearchPopupCallback callback;
    private View.OnClickListener tabClickListener;
    private View.OnClickListener dismissListener;
    
    public BookFilterPopup (Context context, SearchPopupCallback callback) {
        super(context);
        tabClickListener = new FilterTabClickListener(this);
        dismissListener = new FilterDismissClickListener(this);
        setupWindow(context);
        this.callback = callback;
    }
    
    // setup the window
    private void setupWindow(Context context) {
        // The window layout fills the parent in both directions, so the inflated content spans the
        // whole area the popup is shown over.
        this.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
        
        // an empty background is assigned just to get it work
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(createView(context));
        this.setFocusable(true);
    }
    
    /**
     * 更新tab，以反映当前的选择
     * @param context
     * @param value - 当前的选择
     */
    private void updateTabs(Context context, int value)
    {
        // Values 1, 2 and 3 highlight the all, online and local tab respectively, and only value 1
        // uses the selected triangle image. Any other value changes nothing, so the backgrounds
        // from the layout stay.
        switch(value)
        {
        case 1:
            triangleIcon.setImageResource(R.drawable.local_triangle_selected);
            allTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_selected_bg));
            onlineTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            localTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            
            break;
            
        case 2:
            triangleIcon.setImageResource(R.drawable.local_triangle_normal);
            allTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            onlineTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_selected_bg));
            localTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            break;
            
        case 3:
            triangleIcon.setImageResource(R.drawable.local_triangle_normal);
            allTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            onlineTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_bg));
            localTab.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.local_popwindow_text_selected_bg));
            break; 
        }
    }
    
    // prepare the view to be shown in the pop window
    private View createView(Context context) {
        View content = LayoutInflater.from(context).inflate(
            R.layout.localbookshelf_popwindow_filter, null);
        allTab = (TextView) content.findViewById(R.id.all);
        onlineTab = (TextView) content.findViewById(R.id.online);
        localTab =  (TextView) content.findViewById(R.id.local);          
        TextView shadow = (TextView) content.findViewById(R.id.shadow);
        
        // make the shadow semi-transparent
        shadow.getBackground().setAlpha(200);
        
        triangleIcon = (ImageView)content.findViewById(R.id.triangle_icon);
           
        // center the triangle icon within the first fifth of the screen width
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)triangleIcon.getLayoutParams();
        // Integer arithmetic: a 720 px wide screen gives 720/5 = 144, then /2 = 72, then minus 12
        // = 60 px of left margin. The 12 is subtracted as raw pixels.
        params.leftMargin = context.getResources().getDisplayMetrics().widthPixels/5/2-12;
        triangleIcon.setLayoutParams(params);
        
        // AppConfig.init runs before getShelfFilter so that the stored filter is read through this
        // context.
        AppConfig.init(context);
        int filter = AppConfig.getShelfFilter();
        updateTabs(context, filter);
        
        // add tab click listener
        allTab.setOnClickListener(tabClickListener);
        onlineTab.setOnClickListener(tabClickListener);
        localTab.setOnClickListener(tabClickListener);
        shadow.setOnClickListener(dismissListener);
        
        return content;
    }
    
    // release the views and notify the callback
    @Override
    public void dismiss() {
        // The tab and icon references are cleared here, so nothing that touches them, such as
        // updateTabs, may run after dismiss. resetFilter is called before the window actually
        // closes.
        allTab = null;
        onlineTab = null;
        localTab = null;
        triangleIcon = null;
        callback.resetFilter();
        super.dismiss();
    }
}
