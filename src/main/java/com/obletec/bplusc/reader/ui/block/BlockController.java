package com.obletec.bplusc.reader.ui.block;

/**
 * What loads a page's blocks again.
 */
public interface BlockController {
	void refresh();
}
