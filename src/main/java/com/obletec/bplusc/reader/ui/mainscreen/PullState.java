package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Header moves through IDLE, DOWN and UP while dragging, then LOADING, and from LOADING only back
 * to IDLE.
 */
public enum PullState {
    /*
     * PullState descriptions:
     * 
     * STATE_IDLE: 空闲状态 STATE_DOWN: 下拉状态 STATE_UP: 上拉状态 STATE_LOADING: 加载状态
     */
    STATE_IDLE, STATE_DOWN, STATE_UP, STATE_LOADING
}
