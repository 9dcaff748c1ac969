/*
 * Which tab DMView shows: items still downloading or items already finished.
 */
package com.obletec.bplusc.downloadmanager;

enum ViewMode
{
    START_VIEW, // 下载中的项
    COMPLETED_VIEW; // 已下载完成的项
}
