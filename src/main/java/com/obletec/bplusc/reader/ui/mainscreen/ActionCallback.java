/*
 * Single no-argument callback interface that a caller implements to run one action when triggered.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

public interface ActionCallback {
    void onAction();
}
