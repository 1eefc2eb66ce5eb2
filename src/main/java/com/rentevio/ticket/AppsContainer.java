/*
 * Paged list of applications in a LinearLayout, with a progress view that covers the first load.
 * showPublicApps or onInit starts a DO_INIT load, and the list's refresh and get-more callbacks
 * call onRefresh and onGetMore; each of these runs a fresh AsyncAppsTask with this container as
 * its listener. onTaskUpdate replaces or appends adapter rows and stores the next cursor, while
 * onTaskFinish reports failures. Clicking a row opens a dialog of the app's download links, and
 * onSelected opens the chosen link.
 */
package com.rentevio.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.rentevio.ticket.adapter.AppAdapter;
import com.rentevio.ticket.util.AsyncAppsTask;
import com.rentevio.ticket.util.AsyncTaskListener;
import com.rentevio.ticket.util.OnRefreshableListener;
import com.rentevio.ticket.util.XoaSpan;
import com.rentevio.xoa.model.Application;
import com.rentevio.xoa.model.XoaList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of applications with paging and pull-to-refresh.
 */
public class AppsContainer extends LinearLayout implements
		AsyncTaskListener<XoaList<Application>>, AdapterView.OnItemClickListener,
		OnRefreshableListener, SelectionView.OnSelectedListener {

	private final static String TAG = "xoa.widget.AppsContainer";

	/**
	 * dataType is set only to this constant, by showPublicApps, so the reference comparisons in
	 * onInit, onGetMore and onRefresh match it.
	 */
	private static final String PUBLIC_APPS = "PUBLIC_APPS";

	private Context context;
	private RefreshableListView listView;
	private AppAdapter adapter;
	/**
	 * Most recently started load. Each load creates a new task because an AsyncTask instance can
	 * run only once, so dismiss can cancel only this one.
	 */
	private AsyncAppsTask task;
	private String dataType;
	/**
	 * Cursor for the next page, taken from the last result whose next value was above zero and
	 * passed to the task in onGetMore.
	 */
	private int next_cursor;

	private ProgressView progressView;
	private AlertDialog alertDialog;

	/**
	 * The two-argument constructor does not run init, so this path, used when the container is
	 * built in code, runs it here after context is set.
	 */
	public AppsContainer(Context context) {
		this(context, null);
		this.context = context;
		init();
	}

	/**
	 * Used by layout inflation; init then runs from onFinishInflate, so each path runs it once.
	 */
	public AppsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	private void init() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View container = LayoutInflater.from(context).inflate(R.layout.xoa_list_container, null);
		addView(container);

		listView = (RefreshableListView) findViewById(R.id.listview);

		progressView = (ProgressView) LayoutInflater.from(context).inflate(R.layout.xoa_progress, null);
		addView(progressView);
		progressView.setLoadingStatus();

		listView.setOnItemClickListener(this);
		listView.setOnRefreshableListener(this);

		adapter = new AppAdapter(context);
		listView.setAdapter(adapter);
	}

	public void onInit() {
		progressView.setLoadingStatus();
		listView.setVisibility(View.GONE);

		task = new AsyncAppsTask(context, this);
		if (dataType == PUBLIC_APPS) {
			task.getPublicApps();
		}
		task.execute(AsyncAppsTask.DO_INIT);
	}

	@Override
	public void invalidate() {
		if (listView != null) {
			listView.invalidateViews();
		}
		super.invalidate();
	}

	public RefreshableListView getListView() {
		return this.listView;
	}

	public void showPublicApps() {
		dataType = PUBLIC_APPS;
		onInit();
	}

	public void setNextCursor(int next_cursor) {
		this.next_cursor = next_cursor;
	}

	/**
	 * Only rows tagged with an Application react; an app with null links gets a toast instead of a
	 * dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index, long arg3) {
		Object obj = view.getTag();
		if (obj == null)
			return;
		else if (obj instanceof Application) {
			Application app = (Application) obj;
			List<Application.Link> links = app.getLinks();
			if (links != null) {
				List<HashMap<String, Object>> links_data_list = new ArrayList<HashMap<String, Object>>();
				int count = links.size();
				Application.Link link;
				// One map is added per link, even an empty one, so dialog row positions match the
				// indexes into app.getLinks() that onSelected uses.
				for (int i = 0; i < count; i++) {
					link = links.get(i);
					String store = link.getStore();
					HashMap<String, Object> item_data = new HashMap<String, Object>();
					// A blank store or the text "null" shows the raw link with a generic icon;
					// otherwise the link prefix picks the store icon and label, and a store link
					// matching no known prefix yields an empty row.
					if (store == null || store.equals("") || store.equals("null")) {
						item_data.put("selection_icon", R.drawable.xoa_link);
						item_data.put("selection_text", link.getLink());
					} else {
						String link_txt = link.getLink();
						if (link_txt.startsWith("market")) {
							item_data.put("selection_icon", R.drawable.android_market);
							item_data.put("selection_text", getContext().getString(R.string.android_market));
						}
						if (link_txt.startsWith("gomarket")) {
							item_data.put("selection_icon", R.drawable.gomarket);
							item_data.put("selection_text", getContext().getString(R.string.gomarket));
						} else if (link_txt.startsWith("gfan")) {
							item_data.put("selection_icon", R.drawable.gfan);
							item_data.put("selection_text", getContext().getString(R.string.gfan));
						}
					}
					links_data_list.add(item_data);
				}

				SimpleAdapter selectionAdapter = new SimpleAdapter(
						context,
						links_data_list,
						R.layout.xoa_basic_selection_icon_text_item,
						new String[] { "selection_icon", "selection_text" },
						new int[] { R.id.selection_icon, R.id.selection_text });

				// app is passed to the selection view, and onSelected acts only when its obj
				// argument is an Application.
				SelectionView sView = new SelectionView(context, selectionAdapter, app);
				sView.setOnSelectedListener(this);
				alertDialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_download).setView(sView)
						.create();
				alertDialog.setIcon(R.drawable.xoa_download);
				alertDialog.show();
			}else{
				Toast.makeText(context, R.string.no_download_link_exist_toast, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onGetMore() {
		task = new AsyncAppsTask(context, this);
		if (dataType == PUBLIC_APPS) {
			task.getPublicApps();
		}
		// Only get-more passes the stored cursor; onInit and onRefresh set none.
		task.setCursor(next_cursor);
		task.execute(AsyncAppsTask.DO_GET_MORE);
	}

	@Override
	public void onRefresh() {
		task = new AsyncAppsTask(context, this);
		if (dataType == PUBLIC_APPS) {
			task.getPublicApps();
		}
		task.execute(AsyncAppsTask.DO_REFRESH);
	}

	public void dismiss() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}

	@Override
	public void onTaskUpdate(int taskType, XoaList<Application> result) {
		// A null or empty result changes nothing here, leaving the progress view and the list as
		// they were.
		if (result != null && result.size() > 0) {
			// A positive next value is stored for the following get-more, zero removes the footer,
			// and a negative value leaves both alone; a first page with next 20 stores 20 and adds
			// the footer, and a later page with next 0 removes it.
			int next_cursor = result.getNext();
			if (next_cursor > 0) {
				this.setNextCursor(next_cursor);
			} else if (next_cursor == 0)
				listView.removeFooterView();

			// Init and refresh replace all rows and reset the adapter, re-adding the footer only
			// when more pages exist; get-more appends to the current rows.
			if (taskType == AsyncAppsTask.DO_INIT) {
				adapter.setAppList(result);
				if (next_cursor > 0)
					listView.addFooterView();

				listView.setAdapter(adapter);
			} else if (taskType == AsyncAppsTask.DO_REFRESH) {
				adapter.setAppList(result);
				if (next_cursor > 0)
					listView.addFooterView();
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
			} else if (taskType == AsyncAppsTask.DO_GET_MORE) {
				adapter.append(result);
				listView.onGetMoreComplete();
			}

			progressView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.invalidateViews();
		}
	}

	@Override
	public void onTaskFinish(int taskType, int resultCode) {
		// FAILED is shown with the connection-failed message and a retry link, while NO_DATA is
		// shown with the no-app message on the first load.
		if (resultCode == AsyncAppsTask.FAILED) {

			// Refresh and get-more failures show the same request-failed message on the list for
			// both FAILED and NO_DATA.
			if (taskType == AsyncAppsTask.DO_REFRESH) {
				listView.onRefreshFailed(R.string.Request_data_failed_toast);
			} else if (taskType == AsyncAppsTask.DO_GET_MORE) {
				listView.onGetMoreFailed(R.string.Request_data_failed_toast);
			} else if (taskType == AsyncAppsTask.DO_INIT) {
				progressView.setErrorStatus(R.string.connection_failed);
				String tips = context.getString(R.string.retry);
				SpannableString sp = new SpannableString(tips);
				sp.setSpan(new XoaSpan(context, this), 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressView.setTipsText(sp);
			}
		} else if (resultCode == AsyncAppsTask.NO_DATA) {
			if (taskType == AsyncAppsTask.DO_REFRESH) {
				listView.onRefreshFailed(R.string.Request_data_failed_toast);
			} else if (taskType == AsyncAppsTask.DO_GET_MORE) {
				listView.onGetMoreFailed(R.string.Request_data_failed_toast);
			} else if (taskType == AsyncAppsTask.DO_INIT) {
				progressView.setErrorStatus(R.string.no_app);
			}
		}
	}

	@Override
	public void onSelected(int position, Object obj) {
		Log.i(TAG, "onSelected");
		if (obj instanceof Application) {
			Application app = (Application) obj;
			// position indexes app.getLinks() directly, which relies on onItemClick having built
			// one dialog row per link in the same order.
			Application.Link link = app.getLinks().get(position);
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getLink()));
			// When no activity can handle the link's ACTION_VIEW intent, the toast names the
			// store, chosen from the link prefix.
			if(context.getPackageManager().queryIntentActivities(downloadIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0){
				// store stays null when no prefix matches, and String.format then writes "null"
				// into the message.
				String store = null;
				String link_txt = link.getLink();
				if (link_txt.startsWith("market"))
					store = context.getString(R.string.android_market);
				if (link_txt.startsWith("gomarket"))
					store = context.getString(R.string.gomarket);
				else if (link_txt.startsWith("gfan"))
					store = context.getString(R.string.gfan);
				String tips = String.format(context.getString(R.string.missing_intent_toast), store);
				Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
			}else{
				downloadIntent.setData(Uri.parse(link.getLink()));
				context.startActivity(downloadIntent);
				// Closes the dialog created by the last onItemClick once the link has been handed
				// off.
				alertDialog.dismiss();
			}	 
		}
	}

}
