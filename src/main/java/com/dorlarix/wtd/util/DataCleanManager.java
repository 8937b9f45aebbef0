/*
 * Both public methods walk the same two folders: the internal cache on every call, the external
 * cache only while storage is mounted. The recursive size and delete helpers descend through every
 * subfolder.
 */
package com.dorlarix.wtd.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** The app's cache folders (internal and, when mounted, external): their size as text, and clearing them. */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// The storage state is read on each call; while unmounted, the external folder is neither
		// counted nor cleared.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		// A null folder, a plain file or an unreadable folder gives no listing and so counts as 0
		// bytes.
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Subfolders add their recursive total; files add their length.
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are emptied first because File.delete fails on a non-empty folder; the
				// cache folder itself stays, and a failed delete is not reported.
				deleteContents(f);
				f.delete();
			}
		}
	}

	/** Under 1 KB gives "0K"; then K, M or G with two decimals, e.g. "1.50M". */
	private static String getFormatSize(long size) {
		// Example: 5000 bytes is 4.88 KB, which is under 1024, so the text is "4.88K"; Locale.US
		// keeps the decimal point a dot.
		double kb = size / 1024.0;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return String.format(Locale.US, "%.2fK", kb);
		}
		if (kb < 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", kb / 1024);
		}
		return String.format(Locale.US, "%.2fG", kb / 1024 / 1024);
	}
}
