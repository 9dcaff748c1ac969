/*
 * Keys for the layout context maps; their declaration order is the order the TreeMap-backed
 * contexts keep them in.
 */
package com.neusoft.html.context;

public enum Parameter {

    /**
     * body元素的外边距
     */
    BODY_RELATIVE_MARGIN,

    /**
     * LayoutContextImpl gives this key no default, so it reads null until a context sets it.
     */
    TEXT_PAINT,

    /**
     * 基准字体大小
     */
    BASE_FONT_SIZE,

    /**
     * 基准字体高度
     */
    BASE_FONT_HEIGHT,

    /**
     * 基准行间距高度
     */
    BASE_LINE_RELATIVE_HEIGHT,

    /**
     * 行间距高度
     */
    LINE_RELATIVE_HEIGHT,

    /**
     * 字体缩放比例
     */
    FONT_RELATIVE_SIZE,

    /**
     * 字体颜色
     */
    FONT_COLOR,

    /**
     * 字体家族
     */
    FONT_FAMILY,

    /**
     * 字体样式
     */
    FONT_STYLE,

    /**
     * 字体粗细
     */
    FONT_WEIGHT,

    /**
     * 字体修饰
     */
    FONT_DECORATION,

    /**
     * 布局高度
     */
    LAYOUT_HEIGHT,

    /**
     * 布局宽度
     */
    LAYOUT_WIDTH,

    /**
     * 首行缩进
     */
    TEXT_RELATIVE_INDENT,

    /**
     * 当前布局块的外边距
     */
    BLOCK_RELATIVE_MARGIN,

    /**
     * 文本的对齐方式
     */
    TEXT_ALIGN;
}
