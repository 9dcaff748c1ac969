package com.neusoft.html.context;

/**
 * 布局参数的上下文
 */
public interface LayoutContext {

    /**
     * 获取布局参数
     */
    Object getParameter(Parameter param);

    /**
     * 设置布局参数
     */
    LayoutContext setParameter(Parameter param, Object value);
}
