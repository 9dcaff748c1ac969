package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * A chapter that can be ordered on its own, as listed in a product's offer.
 */
public class ChapterEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
}
