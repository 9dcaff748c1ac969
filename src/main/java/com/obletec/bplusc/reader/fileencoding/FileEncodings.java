/*
 * Guesses a text file's character set and reports simple facts about a file. detectEncoding reads
 * the first three bytes looking for a byte order mark. Only when none is found does it scan the
 * whole file with isUtf8, falling back to GBK. The other two helpers use only the file's name,
 * type and length.
 */
package com.obletec.bplusc.reader.fileencoding;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件编码类。
 */
public class FileEncodings {

	/**
	 * 检测文件的编码
	 * 
	 * @return String 文件编码格式
	 */
	public static String detectEncoding(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		byte[] buff = new byte[3];
		// A file shorter than three bytes leaves the rest of buff at zero. An empty file therefore
		// matches no mark and is scanned by isUtf8, which returns true for zero length, giving
		// UTF-8.
		bis.read(buff);
		String encoding = null;

		// UTF-16LE: FF FE
		if (buff[0] == -1 && buff[1] == -2) {
			encoding = "UTF-16LE";
		}
		// UTF-16BE: FE FF
		else if (buff[0] == -2 && buff[1] == -1) {
			encoding = "UTF-16BE";
		}
		// UTF-8 with BOM 0xEF 0xBB 0xBF
		else if (buff[0] == -17 && buff[1] == -69 && buff[2] == -65) {
			encoding = "UTF-8";
		} else {
			fis.close();
			bis.close();
			encoding = isUtf8(file) ? "UTF-8" : "GBK";
		}
		bis.close();

		return encoding;
	}

	/**
	 * 检测文件是否为utf-8编码
	 */
	public static boolean isUtf8(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		int len = (int) file.length();
		boolean checkResult = true;
		// A value of 1 means the next byte should start a character. A larger value counts the
		// lead byte plus the continuation bytes still due.
		int remainByte = 1; // 剩余的字节数目
		byte c;
		for (int i = 0; i < len; i++) {
			c = (byte) bis.read();
			if (remainByte == 1) {
				if ((c & 0x80) == 0x80) {
					// Each further leading 1 bit adds one. Example: lead 0xE4 (1110 0100) shifts
					// to 1100 1000 and then 1001 0000, making remainByte 3. Two bytes of form
					// 10xxxxxx must then follow, each lowering it by one, back to 1.
					while (((c <<= 1) & 0x80) == 0x80) {
						remainByte++;
					}
					// A lone continuation byte in lead position leaves the count at 1 and fails,
					// as does a lead byte with more than six leading ones.
					if (remainByte == 1 || remainByte > 6) {
						checkResult = false;
						break;
					}
				}
			} else {
				if ((c & 0xC0) != 0x80) {
					checkResult = false;
					break;
				}
				remainByte--;
				if (remainByte < 1) {
					checkResult = false;
					break;
				}
			}
		}
		bis.close();
		return checkResult;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param file
	 *            文件对象
	 * @return 文件的扩展名
	 */
	public static String getFileExtension(File file) {
		String fileName = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole lowercased name is returned.
		String extend = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (file.isDirectory()) {
			extend = "package";
		}
		return extend;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param file
	 *            文件对象
	 * @return 文件大小
	 */
	public static int getFileSize(File file) {
		// The long length is narrowed to int by the cast.
		return (int) file.length();
	}
}
