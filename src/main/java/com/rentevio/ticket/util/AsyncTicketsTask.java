/*
 * Reads stored tickets for one subscription in the background, filtered by the source label chosen
 * with getTongcheng, getGanJi or getHuoChePiao before execute. The first execute argument becomes
 * the update type echoed back to the listener. When a listener is set, onPostExecute first passes
 * the list, which may be null, to onTaskUpdate. It then reports SUCCESSED or NO_DATA through
 * onTaskFinish; this task never reports FAILED.
 */
package com.rentevio.ticket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;
import com.rentevio.ticket.storage.TicketsDBHelper;

import java.util.List;

public class AsyncTicketsTask extends AsyncTask<Integer, Void, List<Ticket>> {
	
	/**
	 * Selector values for taskType; with the initial -1 no query runs and doInBackground returns
	 * null.
	 */
	private static final int GET_TONGCHENG = 1;
	private static final int GET_GANJI = 2;
	private static final int GET_HUOCHEPIAO = 3;
	
	// doInBackground result
	public static final int FAILED = 0;
	public static final int SUCCESSED = 1;
	public static final int NO_DATA = 2;
	
	// doInBackground Status
	public static final int DO_INIT = 0;
	public static final int DO_GET_MORE = 1;
	
	private static String TAG = "AsyncTicketsTask";
	
	private int taskType = -1;
	private int updateType = -1;
	private Context context;
	private ProgressDialog progressDialog;

	private Subscribe subscribe;
	
	private AsyncTaskListener<List<Ticket>> asyncTaskListener;

	public AsyncTicketsTask(Context context, Subscribe subscribe, AsyncTaskListener<List<Ticket>> asyncTaskListener) {
		this.context = context;
		this.subscribe = subscribe;
		this.asyncTaskListener = asyncTaskListener;
	}

	public final AsyncTicketsTask getTongcheng() {
		this.taskType = GET_TONGCHENG;
		return this;
	}
	public final AsyncTicketsTask getGanJi() {
		this.taskType = GET_GANJI;
		return this;
	}
	public final AsyncTicketsTask getHuoChePiao() {
		this.taskType = GET_HUOCHEPIAO;
		return this;
	}
	
	public final void setCursor(long value) {
	}

	@Override
	protected List<Ticket> doInBackground(Integer... params) {
		if (params != null) {
			this.updateType = params[0];
		}
		
		List<Ticket> response = null;
		
		try {
			if (taskType == GET_TONGCHENG) {
				TicketsDBHelper dbHelper = TicketsDBHelper.getInstance(this.context);
				// The branches differ only in the Const label passed as the station, which matches
				// the comeFrom value the parsers set on each ticket.
				response = dbHelper.getByStation(this.subscribe.getId(), Const.TONGCHENG);
			} else if (taskType == GET_GANJI) {
				TicketsDBHelper dbHelper = TicketsDBHelper.getInstance(this.context);
				response = dbHelper.getByStation(this.subscribe.getId(), Const.GANJI);
			} else if (taskType == GET_HUOCHEPIAO) {
				TicketsDBHelper dbHelper = TicketsDBHelper.getInstance(this.context);
				response = dbHelper.getByStation(this.subscribe.getId(), Const.HUOCHEPIAO);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}

		// Null when no source was selected or the query threw; onPostExecute treats that the same
		// as an empty list.
		return response;
	}
	
	@Override
	protected void onPostExecute(List<Ticket> result) {
		Log.i(TAG, "onPostExecute");
		if (asyncTaskListener != null) {
			asyncTaskListener.onTaskUpdate(updateType, result);
			// A list of 3 tickets gives SUCCESSED, while null or an empty list gives NO_DATA.
			int size = result != null ? result.size() : 0;
			if (size>0) {
				asyncTaskListener.onTaskFinish(updateType, SUCCESSED);
			} else {
				asyncTaskListener.onTaskFinish(updateType, NO_DATA);
			}
		}
		if (progressDialog!=null) progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled");
	}
}
