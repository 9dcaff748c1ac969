package com.neusoft.html.layout;

/**
 * NONE: not laid out; STAGE1: measured; STAGE2: placed on the page.
 */
public enum LayoutStage {
	NONE, STAGE1, STAGE2
}
