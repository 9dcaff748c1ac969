package com.obletec.bplusc.view;

/**
 * A task that a loading dialog can cancel when the user presses back.
 */
public interface Cancelable {
    void cancel();
}
