package com.obletec.bplusc.presenter.model;

/**
 * The head of a chapter list: the content's introduction and its latest chapter.
 */
public class AbstractInfo extends ChapterItem {
    private static final long serialVersionUID = 1L;

    public String intro;
}
