/*
 * Channel listener that ignores the tag and calls onResume on MainScreen's current page to refresh
 * it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

class ResumeTabListener implements ChannelListener {
    final MainScreen mainScreen;

    ResumeTabListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    public void navigate(String channelTag) {
        // 刷新当前页面
        mainScreen.currentPage.onResume();
    }
}
