/*
 * Forwards each refresh request to the BlockController given at construction.
 */
package com.obletec.bplusc.reader.ui.block;

public class BlockRefresher {
	
	private BlockController controller;

	public BlockRefresher(BlockController controller) {
		this.controller = controller;
	}

	public void refresh() {
		controller.refresh();
	}

}
