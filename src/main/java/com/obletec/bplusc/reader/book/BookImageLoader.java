/*
 * Works out where each chapter image lives on disk and fills those files. The constructor picks an
 * image folder, writes a default image there if it is missing, and hands that image's path to
 * HtmlViewer. For each chapter, setChapter resets the queue and registerImage gives every img a
 * filepath attribute and queues it. processPendingImages then either asks the BookReader to fetch
 * missing online images, or copies offline image bytes from the ContentSource and fills in any
 * missing width and height. wrapHtmlBody and saveBitmapAsPng are static helpers.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.presenter.model.ChapterData;
import com.norsavio.client.R;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.presentation.HtmlImg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookImageLoader {

	/**
	 * Path of the fallback image. It is static, so each constructor overwrites it and the last one
	 * to run decides the value.
	 */
	public static String defaultImagePath;
	private Context context;
	private String contentKey;
	private String imageDirectory;
	private String chapterDirectory;
	/**
	 * Set by setDataSource. It decides both the file name layout in buildImagePath and which
	 * branch processPendingImages takes.
	 */
	private boolean isOnline;
	private ContentSource contentSource;
	/**
	 * Raw list of PendingImage entries, filled by registerImage and emptied only by setChapter.
	 * Processing again before the next setChapter walks the same entries once more.
	 */
	private ArrayList pendingImages;
	
	/**
	 * Lazy and case-insensitive, so group 1 is the text between each <body ...> and the next
	 * </body>. With DOTALL, '.' also matches line breaks, so body content may span several
	 * lines.
	 */
	public static final Pattern bodyPattern = Pattern.compile(
			"<body\\s*?.*?>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Holds the matcher from the latest wrapHtmlBody call; it is one shared static, replaced on
	 * every call.
	 */
	public static Matcher bodyMatcher;

	static {
		defaultImagePath = "";
	}

	public BookImageLoader(Context context, HtmlViewer viewer) {
		imageDirectory = "";
		chapterDirectory = "";
		pendingImages = new ArrayList();
		
		this.context = context;
		// App-internal storage is used when the SD card is unavailable; otherwise the folder goes
		// under /sdcard.
		if (DeviceUtil.isSdcardUnavailable()) {
			imageDirectory = "/data/data/com.norsavio.client/" + "com.norsavio.client" + "/" + "Images" + "/"; 
		} else {
			imageDirectory = "/" + "sdcard/" + "com.norsavio.client" + "/" + "Images" + "/";
		}
		
		// Creates the folder and any missing parents; an existing folder is left as is.
		new File(imageDirectory).mkdirs();
		defaultImagePath = imageDirectory + "default.jpg";
		// The default image is decoded from resources and written only when the file is absent, so
		// later constructions reuse the file already on disk.
		if (!new File(defaultImagePath).exists()) {
			Bitmap bitmap = decodeDefaultImage(context);
			saveBitmapAsPng(bitmap, defaultImagePath);
		}
		HtmlViewer.DefaultImagePath = defaultImagePath;
	}

	/**
	 * Names the file after src.hashCode(), so the same src always maps to the same file. Online
	 * paths sit directly in the image folder; offline paths put the chapter folder string in front
	 * of the hash. Example: src "a" hashes to 97, giving Images/97.jpg online. A negative hash
	 * just adds a minus sign to the name.
	 */
	private String buildImagePath(String imageDir, String chapterDir, String src) {
		String path = imageDir;
		if (isOnline) {
			path += src.hashCode() + ".jpg";
		} else {
			path += chapterDir + src.hashCode() + ".jpg";
		}
		return path;
	}
	

	
	public static Bitmap decodeDefaultImage(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mnpaper_day_default_image);
		return bitmap;
	}
	
	/**
	 * Builds a minimal document with an empty head and one body that holds the inner text of every
	 * <body>…</body> pair found, in order. Text outside those pairs is dropped. Input with no body
	 * pair yields <html><head></head><body></body></html>.
	 */
	public static String wrapHtmlBody(String body) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append("html");
		sb.append(">");
		sb.append("<");
		sb.append("head");
		sb.append(">");
		sb.append("");
		sb.append("<");
		sb.append("/");
		sb.append("head");
		sb.append(">");
		sb.append("<");
		sb.append("body");
		sb.append(">");
		String result = body;
		bodyMatcher = bodyPattern.matcher(result);
		while (bodyMatcher.find()) {
			sb.append(bodyMatcher.group(1));
		}
		sb.append("<");
		sb.append("/");
		sb.append("body");
		sb.append(">");
		sb.append("<");
		sb.append("/");
		sb.append("html");
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 * Writes the bitmap as PNG, a lossless format for which the quality value 100 is ignored.
	 * Returns false when compress fails or when any exception is thrown, including one caused by a
	 * null bitmap.
	 */
	public static boolean saveBitmapAsPng(Bitmap bitmap, String targetPath) {
		OutputStream os = null;
		boolean saveImageSuccess = false;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		try {
			os = new FileOutputStream(targetPath);
			saveImageSuccess = bitmap.compress(format, 100, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			saveImageSuccess = false;
		}
		return saveImageSuccess;
	}

	/**
	 * An img with no src is returned untouched. Otherwise its disk path is stored as the filepath
	 * attribute, which the offline branch of processPendingImages reads back, and the img is
	 * queued. The same img object is returned.
	 */
	public HtmlImg registerImage(HtmlImg img) {
		String src = img.attr("src");
		String imagePath;
		if (src != null) {
			imagePath = buildImagePath(imageDirectory, chapterDirectory, src);
			img.attr("filepath", imagePath);
			pendingImages.add(new PendingImage(this, img, imagePath, src));
		}
		return img;
	}
	
	/**
	 * Runs when the viewer reports state 2 (see ViewerObserverAdapter). setChapter and
	 * setDataSource should have run first, and the context must be a BookReader for the casts to
	 * succeed.
	 */
	public void processPendingImages() {
		if (pendingImages == null) {
			return;
		}
		
		// Online mode only asks the reader to fetch images whose file does not exist yet; no
		// sizing happens here.
		if (isOnline) {
			// 下载在线阅读图片
			for (Iterator it = pendingImages.iterator(); it.hasNext();) {
				PendingImage pendingImage = (PendingImage) it.next();
				if (!pendingImage.isFileSaved()) {
					((BookReader) context).requestOnlineImage(pendingImage.src);
				}
			}
		} else {
			// Offline mode copies each image synchronously and then measures it from the file just
			// written.
			for (Iterator it = pendingImages.iterator(); it.hasNext();) {
				PendingImage pendingImage = (PendingImage) it.next();
				HtmlImg img = pendingImage.img;
				String imagePath = img.attr("filepath");
				String width = img.attr("width");
				String height = img.attr("height");
				// 下载图片
				downloadImage(imageDirectory, chapterDirectory, contentKey,
						pendingImage.src);
				
				// 计算用于显示图片的Width、Height
				if (width == null || height == null) {
					// With inJustDecodeBounds only the image header is read, so no pixel memory is
					// allocated. If the file is missing or cannot be decoded, outWidth and
					// outHeight are -1, and "-1" is what gets stored.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					// Sizes already given in the HTML are kept; only the missing attributes are
					// filled in.
					if (width == null) {
						img.attr("width", "" + options.outWidth);
					}
					if (height == null) {
						img.attr("height", "" + options.outHeight);
					}
				}
			}
		}
		
		return;
	}
	
	/**
	 * Clears the queue and switches the folder used for new paths. contentKey becomes the prefix
	 * of every ContentSource key that downloadImage reads.
	 */
	public void setChapter(ChapterData chapterData, String contentKey,
			int chapterIndex) {
		this.contentKey = contentKey;
		pendingImages.clear();
		chapterDirectory = chapterData.getImageFolder();
	}

	public void setDataSource(boolean isOnline, ContentSource contentSource) {
		this.isOnline = isOnline;
		this.contentSource = contentSource;
	}

	/**
	 * Works as a disk cache: an existing file is never fetched again. Otherwise it marks the
	 * reader as loading, reads the bytes stored under contentKey + src, and writes them to the
	 * file. A null source, a failed read or null data writes nothing, so a later bounds decode of
	 * that path reports -1.
	 */
	public void downloadImage(String imageDir, String chapterDir, String contentKey, String src) {
		String imagePath = buildImagePath(imageDir, chapterDir, src);
		File file = new File(imagePath);
		if (file.exists()) {
			return;
		}
		
		((BookReader) context).setImageLoading(true);
		byte[] imageData = null;
		FileOutputStream os = null;
		try {
			imageData = contentSource == null ? null : contentSource
					.getData(contentKey + src);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		try {
			if (imageData == null) {
				return;
			}
			// Passing false opens the file to overwrite it rather than append to it.
			os = new FileOutputStream(file, false);
			os.write(imageData);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Closing in finally releases the stream whether the write succeeded or threw.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
