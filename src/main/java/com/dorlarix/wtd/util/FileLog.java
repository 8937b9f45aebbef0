package com.dorlarix.wtd.util;

import android.util.Log;

import com.dorlarix.wtd.common.Constant;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/** Logs to logcat and appends the line to log.txt under Constant.LOCALPATH when it can be written. */
public class FileLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		try {
			File dir = new File(Constant.LOCALPATH);
			dir.mkdirs();
			FileWriter w = new FileWriter(new File(dir, "log.txt"), true);
			try {
				w.write(new Date() + " " + tag + ": " + msg + "\n");
			} finally {
				w.close();
			}
		} catch (Exception e) {
			Log.w(tag, "log file not written: " + e);
		}
	}
}
