/*
 * Download request named PartDownloadContent; all behavior comes from downloadContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class PartDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
