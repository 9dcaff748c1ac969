/*
 * Defines the mutable layout record that each layout node reads and writes: position, measured and
 * available size, ascent and descent, the stage reached, text, alignment, owning node, containing
 * record, page and attached graphics. LayoutInfoImpl keeps these as plain fields, and BlockEntry
 * uses them to stack lines vertically, keeping margins and line spacing in ascent and descent.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.PageEntry;

import java.util.List;

public interface LayoutInfo {
	public abstract void addGraphicsObject(GraphicsObject paramGraphicsObject);

	void clear();

	public abstract float getAscent();

	public abstract int getContentLength();

	public abstract float getDescent();

	public abstract char getFakeCharactor();

	public abstract List getGraphicObjects();

	public abstract float getHeight();

	public abstract float getLayoutHeight();

	public abstract LayoutInfo getLayoutInfoContainer();

	public abstract LayoutStage getLayoutStage();

	public abstract float getLayoutWidth();

	public abstract LayoutableNode getOwner();

	public abstract PageEntry getPageEntry();

	public abstract float getPosX();

	public abstract float getPosY();

	public abstract PositionType getPositionType();

	public abstract String getText();

	public abstract float getWidth();

	/**
	 * Shifts the current position by the given offsets, whereas moveTo replaces it; for example a
	 * position of (10, 20) moved by (5, -5) becomes (15, 15).
	 */
	public abstract void moveRelative(float paramFloat1, float paramFloat2);

	public abstract void moveTo(float paramFloat1, float paramFloat2);

	public abstract void setAscent(float paramFloat);

	public abstract void setContentLength(int paramInt);

	public abstract void setDescent(float paramFloat);

	public abstract void setFakeCharactor(char paramChar);

	public abstract void setHeight(float paramFloat);

	public abstract void setIsContainer(boolean paramBoolean);

	public abstract void setLayoutHeight(float paramFloat);

	public abstract void setLayoutInfoContainer(LayoutInfo paramLayoutInfo);

	/**
	 * The implementation shown returns the stage it was given, so a caller can set and test it in
	 * one expression.
	 */
	public abstract LayoutStage setLayoutStage(LayoutStage paramLayoutStage);

	public abstract void setLayoutWidth(float paramFloat);

	public abstract void setOwner(LayoutableNode paramLayoutableNode);

	public abstract void setPageEntry(PageEntry paramPageEntry);

	public abstract void setPosX(float paramFloat);

	public abstract void setPosY(float paramFloat);

	public abstract void setPositionType(PositionType paramPositionType);

	public abstract String setText(String paramString);

	public abstract void setWidth(float paramFloat);
}
