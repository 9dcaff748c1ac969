package com.obletec.bplusc.reader.paper;

public class PaperConstants {
    /**
     * Part of the screen width that a vertical swipe must cover to show or hide the toolbar.
     */
    public static final float FLIP_DISTANCE_RATIO = 0.2f;
}
