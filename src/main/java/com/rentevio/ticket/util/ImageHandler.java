/*
 * Manages image files under the app's images directory, plus an in-memory cache of decoded
 * bitmaps. bitmapList maps a URL or a resource id string to a soft reference, so the collector may
 * clear entries and every reader must allow get() to return null. loadImage and loadImageById
 * check this cache first. loadImageFile and AsyncImageTask map a URL to a local file through
 * parseImageUrl and download it when absent. compressImage shrinks large images into a shared
 * temp.jpg.
 */
package com.rentevio.ticket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rentevio.xoa.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * load image file
 */
public class ImageHandler {

	private static final String TAG = "xoa.util.ImageHandler";
	private static File imagePath;
	
	/**
	 * Synchronized because AsyncImageTask writes to it from background threads while the static
	 * methods here read it.
	 */
	public static Map<String, SoftReference<Bitmap>> bitmapList = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	/**
	 * compress image
	 * @param context
	 * @param imageFile
	 * @return
	 */
	public static File compressImage(Context context, String imageFile) {
		File file = new File(imageFile);
		// Every call writes the same temp.jpg, so a later call overwrites an earlier result.
		File out = new File(ImageHandler.getImagePath(context), "temp.jpg");
		
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[16 * 1024];
		// This first decode only fills outHeight and outWidth and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile, options);
		
		// Images under 800 pixels high keep their size: over 1 MB they are re-encoded as JPEG at
		// quality 80, otherwise the original file is returned unchanged.
		if (options.outHeight < 800) {
			if (file.length() > 1024*1024) {
				// compress not scale
				try {
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(imageFile, options);
					FileOutputStream fos = new FileOutputStream(out);
					try {
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
							fos.flush();
						}
					} finally {
						fos.close();
					}
					bitmap.recycle();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				}
			} else {
				out = file;
			}
		} else {
			// compress and scale
			int large = options.outHeight / 800;
			if (large<=0) {
				large = 1;
			}
			options.inSampleSize = large;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imageFile, options);
			try {
				FileOutputStream fos = new FileOutputStream(out);
				try {
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
					}
				} finally {
					fos.close();
				}
				bitmap.recycle();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
		}
		// After a caught encoding failure the temp file path is still returned.
		return out;
	}
	
	public static File getImagePath(Context context) {
		// The directory is computed once and kept in imagePath, so a later change in external
		// storage availability does not move it; it is recreated if deleted.
		if (imagePath == null) {
			imagePath = new File(Util.getRentevioPath(context) + File.separator + "images");
		}
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		
		return imagePath;
	}
	
	public static File getPetImagePath(Context context) {
		if (imagePath == null) {
			imagePath = new File(Util.getRentevioPath(context) + File.separator + "images");
		}
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		
		return imagePath;
	}
		
	public static String parseImageUrl(Context context, String url) {
		// The filename is the text after the last '=', so a URL ending "?id=abc.png" maps to
		// images/abc.png. A URL without '=' splits into one element and is used whole.
		String[] temp = url.split("=");
		String imageFilename = getImagePath(context).getPath() + File.separator
				+ temp[temp.length-1];
		
		return imageFilename;
	}
	
	/**
	 * loadImage
	 * @param context
	 * @param url
	 * @param asyncTaskListener
	 */
	public static void loadImage(Context context, String url, AsyncTaskListener<Bitmap> asyncTaskListener) {
		Bitmap bmp = null;
		// An entry can be present with its bitmap already cleared, so a null from get() also leads
		// to a new download task.
		if (bitmapList.containsKey(url)) {
			SoftReference<Bitmap> softReference = bitmapList.get(url);
			bmp = softReference.get();
		}
		
		if (bmp == null)
			new AsyncImageTask(context, url, asyncTaskListener).execute();
		else
			asyncTaskListener.onTaskUpdate(0, bmp);
	}
	
	public static Bitmap loadImageById(Context context, int resid) {
		Bitmap bmp = null;
		// Resource ids share the cache with URLs, keyed by their decimal string.
		String res = resid + "";
		if (bitmapList.containsKey(res)) {
			SoftReference<Bitmap> softReference = bitmapList.get(res);
			bmp = softReference.get();
		}
		
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(), resid);
			bitmapList.put(res, new SoftReference<Bitmap>(bmp));
		}
			
		return bmp;
	}
	
	public static File loadImageFile(Context context, String url) {
		String imageFilename = parseImageUrl(context, url);
		File imageFile = new File(imageFilename);
		// Locking on the interned path makes concurrent calls for the same file wait for one
		// download; calls for different files do not block each other.
		synchronized (imageFilename.intern()) {
			if (!imageFile.exists()) {
				try {
					imageFile = HttpClient.download(imageFilename, url);
					if (!imageFile.exists()) {
						// One retry is made before giving up with null.
						imageFile = HttpClient.download(imageFilename, url);
					}
					if (!imageFile.exists()) {
						return null;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					return null;
				}
			}
		}
		
		return imageFile;
	}
	
	public static void cleanImageCache(Context context) {
		try {
			Runtime runtime = Runtime.getRuntime();
			File file = getImagePath(context);
			// Deletes the whole images directory recursively through a shell; exec starts the
			// process without waiting for it, and getImagePath recreates the directory on next
			// use.
			String[] args = { "sh", "-c", "rm -r " + file.getAbsolutePath() };
			runtime.exec(args);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
	}
}
