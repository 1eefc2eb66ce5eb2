/*
 * Storage helpers that check for writable external storage and build the app's data directories
 * there or in internal files storage, creating them on demand. getRentevioPath is the base for
 * image storage. On SDK 8 and above with external storage it also holds the database file.
 * renameRentevioPath moves the older directory onto it.
 */
package com.rentevio.ticket.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class Util {
	
	private static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean haveExternalStorage() {
		String status = Environment.getExternalStorageState();
		boolean writeable = false;
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			writeable = Environment.getExternalStorageDirectory().canWrite();
		}
		// Needs both the mounted state and a writable directory, so a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(status) && writeable;
	}
	
	/**
	 * This is the older "xoa" location, which renameRentevioPath moves.
	 */
	public static String getRentevioOldPath(Context context) {
		File rentevioPath;
		if (haveExternalStorage()) {
			rentevioPath = new File(getExternalStoragePath() + File.separator + "xoa");
		} else {
			rentevioPath = new File(context.getFilesDir() + File.separator + "xoa");
		}
		// Calling either path getter creates its directory as a side effect.
		if (!rentevioPath.exists()) {
			rentevioPath.mkdirs();
		}
		return rentevioPath.getAbsolutePath();
	}
	
	public static String getRentevioPath(Context context) {
		File rentevioPath;
		// External storage gets a hidden ".rentevio" folder and internal storage a plain "rentevio"
		// one. Files do not move between them when availability changes.
		if (haveExternalStorage()) {
			rentevioPath = new File(getExternalStoragePath() + File.separator + ".rentevio");
		} else {
			rentevioPath = new File(context.getFilesDir() + File.separator + "rentevio");
		}
		if (!rentevioPath.exists()) {
			rentevioPath.mkdirs();
		}
		return rentevioPath.getAbsolutePath();
	}
	
	public static void renameRentevioPath(Context context) {
		try {
			File file = new File(getRentevioOldPath(context));
			// Any failure, including renameTo returning false, is ignored silently.
			file.renameTo(new File(getRentevioPath(context)));
		} catch(Exception e) {
			
		}
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; a non-numeric value leaves version 0.
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	public static String getDBPath(Context context) {
		String dbFilename = "rentevio.db";
		// Below SDK 8, or without external storage, the bare name is returned; on SDK 10 with
		// storage mounted the result is the getRentevioPath base plus "/rentevio.db".
		if (getAndroidSDKVersion() < 8) {
			// use internal dir
		} else {
			// 2.2
			if (haveExternalStorage()) {
				dbFilename = getRentevioPath(context) + File.separator + dbFilename;
			} else {
				// use internal dir
			}
		}
		return dbFilename;
	}
}
