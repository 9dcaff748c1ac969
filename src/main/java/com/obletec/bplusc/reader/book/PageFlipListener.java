/*
 * Answers the page-flip view's callbacks by moving the owning BookReader between pages and
 * supplying page bitmaps. At the start of a flip, getPageBitmap records the direction in
 * owner.flipType and moves the position. onFlipCancelled may set owner.flipBack in between.
 * onFlipFinished later reads flipType and flipBack to step back or adjust that move. Every
 * callback except onFlipCancelled does nothing while owner.flipLocked is set.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Bitmap;

import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PagePosition;
import com.obletec.bplusc.login.LoginModel;

/**
 * 翻页时的各个回调函数
 * 
 */
class PageFlipListener implements OnPageFlipListener {
    final BookReader owner;
    PageFlipListener(BookReader owner) {
        this.owner = owner;
    }
    
    @Override
    public Bitmap getPageBitmap(int direct) {
        Bitmap record = null;
        if (owner.flipLocked) { // 锁定时不处理翻页
            return record;
        }
        
        // Any page cache from an earlier flip is recycled, cleared and unlinked before the
        // position moves.
        if (owner.pageCache != null) { // 释放缓存的页面
            owner.pageCache.recycle();
            owner.pageCache.clear();
            owner.pageCache = null;
        }
        
        PagePosition currentFlipDirection = PagePosition.CUR_PAGE; // 标识当前翻页的方向
        
        // onFlipFinished reads flipType back. flipPending is cleared here and tested again after
        // the moves below.
        owner.flipType = direct;
        owner.flipPending = false;
        
        // The direction values are: 0 keeps the page, 1 and 2 move one page back or forward, and 3
        // and 4 move two. Any other value moves nothing but still reaches the bitmap step with
        // CUR_PAGE.
        switch (direct) {
        case 0: { // 当前
            currentFlipDirection = PagePosition.CUR_PAGE;
        }
            break;
        case 1: { // 左
            currentFlipDirection = PagePosition.PRE_PAGE;
            owner.prevPage();
        }
            break;
        case 2: { // 右
            currentFlipDirection = PagePosition.NEXT_PAGE;
            owner.nextPage();
        }
            break;
        case 3: { // 后退两页
            currentFlipDirection = PagePosition.PRE_PAGE;
            owner.prevPage();
            owner.prevPage();
        }
            break;
        case 4: { // 前进两页
            currentFlipDirection = PagePosition.NEXT_PAGE;
            owner.nextPage();
            owner.nextPage();
        }
            break;
        default:
            break;
        }

        
        // A bitmap is built only when flipPending is still false after the moves and either
        // flipMode is non-zero or direct is 0. For example, flipMode 0 with direct 2 steps forward
        // but returns null.
        if (!owner.flipPending && (owner.flipMode != 0 || direct == 0)) {
            record = owner.createPageBitmap(owner.readerView, currentFlipDirection);
        }
    
        return record;
    }
    
    @Override
    public void onPageTurned(int direct) {
        if (owner.flipLocked) {
            return;
        }
        // Only single-page turns move the position here. The values 0, 3, 4 and any others are
        // ignored.
        switch (direct) {
        case 1: { // 上一页
            owner.prevPage();
            break;
        }
        case 2: { // 下一页
            owner.nextPage();
            break;
        }
        default:
            break;
        }
        return;
    }

    @Override
    public void onFlipCancelled() { // 标记需要召回当前页
        // With flipMode 0, a cancelled flip is never marked for recall.
        if (owner.flipMode != 0) {
            owner.flipBack = true;
        }
    }

    @Override
    public void onFlipFinished() {
        if (owner.flipLocked) {
            return;
        }
        
        // A recall steps one page against the recorded direction: forward after types 1 or 3, back
        // after types 2 or 4. It then clears flipBack.
        if (owner.flipBack) {
            // 召回时执行的事件
            switch (owner.flipType) {
            case 1:
            case 3:
                owner.nextPage();
                break;
            case 2:
            case 4:
                owner.prevPage();
                break;
            default:
                break;
            }
            owner.flipBack = false;
        } else {
            // Without a recall, two-page flips are reversed unless a flip is pending. Type 3
            // stepped back twice in getPageBitmap and steps forward twice here, and type 4 does
            // the opposite.
            switch (owner.flipType) {
            case 3:
                if (!owner.flipPending) {
                    owner.nextPage();
                    owner.nextPage();
                }
                break;
            case 4:
                if (!owner.flipPending) {
                    owner.prevPage();
                    owner.prevPage();
                }
                break;
            default:
                break;
            }
        }
       
        // Runs after every unlocked finish, recalled or not: it hides the menu, releases the
        // renderer, and refreshes the reader view only for a logged-in user.
        owner.menuController.setVisible(false);
        owner.renderer.release();
        
        if (LoginModel.getInstance().isLoggedIn()) {
            owner.readerView.updateState(true);
        }
    }

}
