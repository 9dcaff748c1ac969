/*
 * Stores one node's layout state in plain fields, with setters that overwrite and getters that
 * return them unchanged. A new record starts at stage NONE with content length 0, counts as a
 * container, and holds an empty list of graphics objects; the two short constructors also mark its
 * position type NORMAL. The long constructor builds a single-character record with a font object
 * attached. clear releases text, owner, position type and graphics, after which the graphics list
 * is null.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.PageEntry;

import java.util.ArrayList;
import java.util.List;

public class LayoutInfoImpl implements LayoutInfo {
	private float mAscent;
	private float mDescent;
	/**
	 * Defaults to true and changes only through setIsContainer; isContainer is not part of the
	 * LayoutInfo interface, so callers holding the interface type cannot read it.
	 */
	private boolean mIsContainer = true;
	private LayoutInfo mLayoutInfoContainer;
	private float mPosX;
	private float mPosY;
	private float mWidth;
	private float mHeight;
	private String mText;
	private PositionType mPositionType;
	private LayoutableNode mOwner;
	private LayoutStage mLayoutStage = LayoutStage.NONE;
	private int mContentLength = 0;
	/**
	 * Raw list whose elements clear casts to GraphicsObject, so anything else added through the
	 * list returned by getGraphicObjects would fail that cast during clear.
	 */
	private List mGraphicObjects = new ArrayList();

	private char mFakeCharacter;
	private float mLayoutWidth;
	private float mLayoutHeight;
	private PageEntry mPageEntry;

	public void addGraphicsObject(GraphicsObject graphicObject) {
		this.mGraphicObjects.add(graphicObject);
	}

	public void clear() {
		this.mText = null;

		this.mPositionType = null;

		this.mOwner = null;

		// The null check lets clear run twice: the second call finds the list already set to null
		// and skips the loop.
		if (this.mGraphicObjects != null) {
			// Each graphics object gets its own clear call before the list is emptied and dropped.
			for (GraphicsObject grapObj : (List<GraphicsObject>) this.mGraphicObjects) {
				grapObj.clear();
			}

			this.mGraphicObjects.clear();
			this.mGraphicObjects = null;
		}
	}

	public float getAscent() {
		return this.mAscent;
	}

	public int getContentLength() {
		return this.mContentLength;
	}

	public float getDescent() {
		return this.mDescent;
	}

	public char getFakeCharactor() {
		return this.mFakeCharacter;
	}

	public List getGraphicObjects() {
		return this.mGraphicObjects;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getLayoutHeight() {
		return this.mLayoutHeight;
	}

	public LayoutInfo getLayoutInfoContainer() {
		return this.mLayoutInfoContainer;
	}

	public LayoutStage getLayoutStage() {
		return this.mLayoutStage;
	}

	public float getLayoutWidth() {
		return this.mLayoutWidth;
	}

	public LayoutableNode getOwner() {
		return this.mOwner;
	}

	public PageEntry getPageEntry() {
		return this.mPageEntry;
	}

	public float getPosX() {
		return this.mPosX;
	}

	public float getPosY() {
		return this.mPosY;
	}

	public PositionType getPositionType() {
		return this.mPositionType;
	}

	public String getText() {
		return this.mText;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public boolean isContainer() {
		return this.mIsContainer;
	}

	public void moveRelative(float relativeX, float relativeY) {
		// Offsets accumulate, so two calls with (3, 0) move the position 6 to the right.
		this.mPosX += relativeX;
		this.mPosY += relativeY;
	}

	public void moveTo(float newX, float newY) {
		this.mPosX = newX;
		this.mPosY = newY;
	}

	public void setAscent(float ascent) {
		this.mAscent = ascent;
	}

	public void setContentLength(int contentLength) {
		this.mContentLength = contentLength;
	}

	public void setDescent(float descent) {
		this.mDescent = descent;
	}

	public void setFakeCharactor(char fakeCharactor) {
		this.mFakeCharacter = fakeCharactor;

	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public void setIsContainer(boolean isContainer) {
		this.mIsContainer = isContainer;

	}

	public void setLayoutHeight(float layoutHeight) {
		this.mLayoutHeight = layoutHeight;
	}

	public void setLayoutInfoContainer(LayoutInfo layoutInfo) {
		this.mLayoutInfoContainer = layoutInfo;
	}

	public LayoutStage setLayoutStage(LayoutStage layoutStage) {
		this.mLayoutStage = layoutStage;
		// Returns the argument, not the previous stage.
		return layoutStage;
	}

	public void setLayoutWidth(float layoutWidth) {
		this.mLayoutWidth = layoutWidth;
	}

	public void setOwner(LayoutableNode owner) {
		this.mOwner = owner;

	}

	public void setPageEntry(PageEntry entry) {
		this.mPageEntry = entry;
	}

	public void setPosX(float posX) {
		this.mPosX = posX;
	}

	public void setPosY(float posY) {
		this.mPosY = posY;
	}

	public void setPositionType(PositionType positionType) {
		this.mPositionType = positionType;

	}

	public String setText(String text) {
		this.mText = text;
		return text;
	}

	public void setWidth(float width) {
		this.mWidth = width;

	}

	public LayoutInfoImpl(LayoutableNode owner) {
		this.mPositionType = PositionType.NORMAL;
		this.mOwner = owner;

	}

	public LayoutInfoImpl() {
		this.mPositionType = PositionType.NORMAL;
	}

	/**
	 * Builds a record for one laid-out character: fake character, horizontal position, size and
	 * metrics come from the arguments, the font becomes the first graphics object, and content
	 * length is fixed at 1; position Y stays 0 and position type is not set here.
	 */
	public LayoutInfoImpl(LayoutableNode owner, char fakeChar, float x,
			float width, float height, float ascent, float descent,
			FontObject font) {
		this.mOwner = owner;
		this.mLayoutStage = LayoutStage.NONE;
		this.mGraphicObjects = new ArrayList();
		this.mFakeCharacter = fakeChar;
		this.mAscent = ascent;
		this.mDescent = descent;
		this.mHeight = height;
		this.mWidth = width;
		this.mPosX = x;
		addGraphicsObject(font);
		this.mContentLength = 1;
	}
}
