/*
 * Holds five parallel lookup tables for the reader themes, each with six entries in the same theme
 * order.
 */
package com.obletec.bplusc.reader.book;

import com.norsavio.client.R;

public class ReaderThemeConfig {
    /**
     * Framed page backgrounds. Entry i matches plainBackgrounds[i], and the last two positions
     * share one drawable.
     */
    public static Integer[] frameBackgrounds = new Integer[] {
        R.drawable.cmcc_reader_bg1,
        R.drawable.cmcc_reader_bg4,
        R.drawable.cmcc_reader_bg3,
        R.drawable.cmcc_reader_bg5,
        R.drawable.cmcc_reader_bg2,
        R.drawable.cmcc_reader_bg2
    };
    /** 
     * 不带边框的背景列表
     */
    public static Integer[] plainBackgrounds = new Integer[] {
        R.drawable.cmcc_reader_bg1_noframe,
        R.drawable.cmcc_reader_bg4_noframe,
        R.drawable.cmcc_reader_bg3_noframe,
        R.drawable.cmcc_reader_bg5_noframe,
        R.drawable.cmcc_reader_bg2_noframe,
        R.drawable.cmcc_reader_bg2_noframe
    };
    /**
     * Colour ints for the page background, main text and secondary text, in the same theme order.
     * Adding a theme means adding one entry to every array here, so the indexes stay aligned.
     */
    public static Integer[] backgroundColors = new Integer[] {
        0xFFF8F8F8, 
        0xFFDFF8DB,
        0xFFBFD09C,
        0xFFF1DAB1,
        0xFF555555,
        0xFF222222
    };
    
    public static Integer[] textColors = new Integer[] {
        0xFF333333,
        0xFF442200,
        0xFF401000,
        0xFF333333,
        0xFFA3C7F1,
        0xFF424542
    };
    
    public static Integer[] subTextColors = new Integer[] {
        0xFF909090,
        0xFFC1D7BF,
        0xFF948363,
        0xFFFABBBB,
        0xFF4E6572,
        0xFF555555
    };
}
