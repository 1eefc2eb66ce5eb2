/*
 * Fetches one page of public applications off the UI thread and hands it to an AsyncTaskListener.
 * A caller sets up the request with getPublicApps and, if needed, setCursor, then calls execute
 * with an update type such as DO_INIT, DO_GET_MORE or DO_REFRESH. doInBackground adds fixed paging
 * parameters and queries Xoa. A non-empty list travels through publishProgress to onProgressUpdate
 * and on to onTaskUpdate. onPostExecute then reports FAILED, SUCCESSED or NO_DATA through
 * onTaskFinish, tagged with the same update type.
 */
package com.rentevio.ticket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.model.Account;
import com.rentevio.xoa.model.Application;
import com.rentevio.xoa.model.XoaList;
import com.rentevio.xoa.util.ApplicationType;

import java.util.HashMap;
import java.util.Locale;

public class AsyncAppsTask extends AsyncTask<Integer, XoaList<Application>, Integer> {
	
	private static final int GET_PUBLIC_APPS = 2;
	
	// doInBackground result
	public static final int FAILED = 0;
	public static final int SUCCESSED = 1;
	public static final int NO_DATA = 2;
	
	// doInBackground Status
	public static final int DO_INIT = 0;
	public static final int DO_GET_MORE = 1;
	public static final int DO_REFRESH = 2;
	
	private static String TAG = "xoa.util.AsyncAppsTask";
	
	private int taskType = -1;
	private int updateType = -1;
	private ProgressDialog progressDialog;
	
	/**
	 * Query parameters for the request, filled by the setup methods before execute and completed
	 * in doInBackground.
	 */
	private HashMap<String, String> params;

	private AsyncTaskListener<XoaList<Application>> asyncTaskListener;

	public AsyncAppsTask(Context context, AsyncTaskListener<XoaList<Application>> asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
		this.params = new HashMap<String, String>();
	}

	/**
	 * Must be called before execute; otherwise taskType stays -1, no request is made and the
	 * result is FAILED. Returns this so execute can be chained.
	 */
	public final AsyncAppsTask getPublicApps() {
		this.taskType = GET_PUBLIC_APPS;
		this.params.put("source_type", ApplicationType.ANDROID);
		return this;
	}
	
	public final void setCursor(long value) {
		// The cursor is stored as a decimal string, so 42 becomes "42".
		this.params.put("cursor", value + "");
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		if (params != null) {
			// The first execute argument is kept so both listener callbacks can tell the caller
			// which kind of load this was.
			this.updateType = params[0];
		}
		
		XoaList<Application> response = null;
		this.params.put("count", "10");
		this.params.put("trim_developer", "t");
		
		try {
			if (taskType == GET_PUBLIC_APPS) {
				Account authinfo = new Account();
				authinfo.setConsumerKey("");
				authinfo.setConsumerSecret("");
				authinfo.setAccessTokenKey("");
				authinfo.setAccessTokenSecret("");
				authinfo.setConsumerType("");
					
				Xoa xoa = new Xoa(authinfo, Locale.getDefault().toString());
				response = xoa.consumers_public_applications(this.params);
			}
			if (response != null && response.size()> 0) {
				publishProgress(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}

		// A null response, from no request made or a caught exception, gives FAILED; an empty list
		// gives NO_DATA; anything else gives SUCCESSED.
		return (response!=null)?(response.size()>0)?SUCCESSED:NO_DATA:FAILED;
	}
	
	@Override
    protected void onProgressUpdate(XoaList<Application>... values) {
      Log.i(TAG, "onProgressUpdate");
      if (asyncTaskListener!=null) {
      	asyncTaskListener.onTaskUpdate(updateType, values[0]);
      }
    } 

	@Override
	protected void onPostExecute(Integer result) {
		Log.i(TAG, "onPostExecute");
		if (asyncTaskListener != null) {
			asyncTaskListener.onTaskFinish(updateType, result);
		}
		if (progressDialog!=null) progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled");
	}
}
