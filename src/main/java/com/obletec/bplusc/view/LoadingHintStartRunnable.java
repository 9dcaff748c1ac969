package com.obletec.bplusc.view;

/**
 * Posted by LoadingHintView.startLoading to start the centre animation from the message queue.
 */
class LoadingHintStartRunnable implements Runnable
{
    final LoadingHintView owner;

    LoadingHintStartRunnable(LoadingHintView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.centerView.startLoading();
    }
}
