package com.neusoft.reader.ui.pageflip;

/**
 * The page a bitmap is made for while flipping.
 */
public enum PagePosition {
    CUR_PAGE, PRE_PAGE, NEXT_PAGE
}
