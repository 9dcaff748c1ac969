/*
 * Single-method callback that is invoked when a task has completed.
 */
package com.obletec.bplusc.bookshelf;

//任务完成回调
public interface CompletionCallback {
    void onComplete();
}
