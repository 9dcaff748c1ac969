package com.neusoft.html.elements.support.attributes;

/**
 * Horizontal placement: NORMAL justifies a line, the others align it.
 */
public enum PositionType {
	NORMAL, LEFT, CENTER, RIGHT
}
