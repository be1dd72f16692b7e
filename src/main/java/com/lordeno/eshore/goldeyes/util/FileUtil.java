/*
 * Copies files and streams and deletes file trees, reporting failure through return values rather
 * than exceptions. copyFile opens the source and hands the stream to copyToFile, which deletes any
 * existing target, copies in 4096-byte chunks, and returns true only when the whole stream was
 * written. deleteFile recurses depth-first, so a directory's children are removed before the
 * directory itself.
 */
package com.lordeno.eshore.goldeyes.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 由流写文件
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		boolean result = false;
		try {
			if (destFile.exists()) {
				destFile.delete();
			}
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int readLen = 0;
				while ((readLen = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, readLen);
				}
				// 文件写入成功
				result = true;
			} finally {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// 删除文件或文件夹
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	static public String getUriFilePath(Uri mUri) {
		String filePath = "";
		try {
			filePath = mUri.toString().split("///")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}
}
