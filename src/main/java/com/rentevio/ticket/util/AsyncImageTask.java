/*
 * Loads one image by URL in the background, reusing the local file when it exists and otherwise
 * downloading it to the path from ImageHandler.parseImageUrl. The decoded bitmap goes into
 * ImageHandler.bitmapList as a soft reference keyed by URL, so ImageHandler.loadImage can serve it
 * later without starting another task. The listener gets onTaskUpdate with type 0 only when
 * decoding produced a bitmap.
 */
package com.rentevio.ticket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.rentevio.xoa.http.HttpClient;

import java.io.File;
import java.lang.ref.SoftReference;

public class AsyncImageTask extends AsyncTask<Void, Void, Bitmap> {

	private static String TAG = "xoa.util.AsyncImageTask";
	
	private Context context;
	private String url = null;
	private ProgressDialog progressDialog;

	private AsyncTaskListener<Bitmap> asyncTaskListener;

	public AsyncImageTask(Context context, String url, AsyncTaskListener<Bitmap> asyncTaskListener) {
		this.context = context;
		this.url = url;
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bmp = null;
		try {				
			if (url != null) {
				String imageFilename = ImageHandler.parseImageUrl(context, url);
				File imageFile = new File(imageFilename);
				if (!imageFile.exists()) {
					// download may return null; the check below then leaves bmp null.
					imageFile = HttpClient.download(imageFilename, url);
				}
				if (imageFile != null && imageFile.exists()) {
					bmp = BitmapFactory.decodeFile(imageFilename);
					ImageHandler.bitmapList.put(url, new SoftReference<Bitmap>(bmp));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(result);
		// A null result, from no URL, a failed download or a failed decode, triggers no callback
		// at all.
		if (asyncTaskListener != null && result != null) {
			asyncTaskListener.onTaskUpdate(0, result);
		}
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
