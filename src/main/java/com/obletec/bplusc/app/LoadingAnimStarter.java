/*
 * Runnable that LoadingDialog.onStart posts to the animation view, and which starts that view's
 * loading animation.
 */
package com.obletec.bplusc.app;

class LoadingAnimStarter implements Runnable {
    final LoadingDialog owner;
    
    LoadingAnimStarter (LoadingDialog loadingDialog) { 
        this.owner = loadingDialog;
    }
    
    @Override
    public void run() {
        this.owner.animView.startLoading();
    }
}
