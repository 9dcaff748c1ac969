package com.neusoft.html.elements.support.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.support.attributes.PositionType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GraphicHelper {

	/**
	 * The picture in a file, or null when there is none; read whole, then decoded.
	 */
	private static Bitmap decode(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes the file, or HtmlViewer.DefaultImagePath when it cannot be read. The size is the
	 * width and height attributes (pixels; one of them keeps the picture's proportions) or else
	 * the picture's own, shrunk to fit the layout. The picture sits left, right or, by default,
	 * centred in the layout width.
	 */
	public static ImageObject createImageObject(String localPath, String widthAttr,
			String heightAttr, float layoutWidth, float layoutHeight, PositionType positionType) {
		Bitmap bitmap = decode(localPath);
		if (bitmap == null && HtmlViewer.DefaultImagePath.length() > 0) {
			bitmap = decode(HtmlViewer.DefaultImagePath);
		}
		if (bitmap == null) {
			return new ImageObject(null, 0, 0, 0);
		}
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float givenWidth = parsePixels(widthAttr);
		float givenHeight = parsePixels(heightAttr);
		if (givenWidth > 0 && givenHeight > 0) {
			width = givenWidth;
			height = givenHeight;
		} else if (givenWidth > 0) {
			height = height * givenWidth / width;
			width = givenWidth;
		} else if (givenHeight > 0) {
			width = width * givenHeight / height;
			height = givenHeight;
		}
		float scale = Math.min(1f, Math.min(layoutWidth / width, layoutHeight / height));
		width *= scale;
		height *= scale;
		float offsetX = (layoutWidth - width) / 2;
		if (positionType == PositionType.LEFT) {
			offsetX = 0;
		} else if (positionType == PositionType.RIGHT) {
			offsetX = layoutWidth - width;
		}
		return new ImageObject(bitmap, offsetX, width, height);
	}

	private static float parsePixels(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Float.parseFloat(value.trim().replace("px", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
