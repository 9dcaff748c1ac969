/*
 * Ties a queued img element to its source string and its target file. isFileSaved checks the disk
 * on every call, so it becomes true once the file has been written.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.elements.presentation.HtmlImg;

import java.io.File;

class PendingImage {
	final BookImageLoader loader;
	HtmlImg img;
	String filePath;
	String src;

	public PendingImage(BookImageLoader bookImageLoader, HtmlImg htmlImg,
			String filePath, String src) {
		loader = bookImageLoader;
		this.img = htmlImg;
		this.filePath = filePath;
		this.src = src;
	}

	public boolean isFileSaved() {
		File file = new File(filePath);
		return file.exists();
	}
}
