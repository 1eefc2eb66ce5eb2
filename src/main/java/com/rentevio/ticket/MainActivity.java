/*
 * Lists saved subscriptions from SubscribesDBHelper and keeps SubscribeService in step with them
 * by sending it intents that carry an operation and a Subscribe. onCreate fills the adapter, sends
 * START for every enabled subscription and registers a receiver that swaps in subscriptions
 * broadcast on SUBSCRIBE_ACTION. Edited and new entries come back from SubscribeEditActivity
 * through onActivityResult, where they are saved, placed in the adapter and restarted. A tap opens
 * TicketsListDialog and clears the unread count; a delete stops the service work before removing
 * the subscription, its tickets and its row. In each path the database is written before the
 * adapter changes.
 */
package com.rentevio.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentevio.ticket.adapter.SubscribeAdapter;
import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.service.SubscribeService;
import com.rentevio.ticket.storage.SubscribesDBHelper;
import com.rentevio.ticket.storage.TicketsDBHelper;

/**
 * The saved subscriptions, kept running in SubscribeService while enabled. A tap reads the
 * tickets of one, a long press edits or deletes it.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Action the receiver below is registered for; a sender must use this exact string for its
	 * Subscribe to reach the list.
	 */
	public static final String SUBSCRIBE_ACTION = "com.rentevio.ticketn.MainActivity.SubscribeReceiver";

	private SubscribeAdapter adapter;

	private BroadcastReceiver subscribeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's "subscribe" extra is taken as a whole Subscribe and handed to
			// adapter.replace, then the list is redrawn; the database is not read here.
			adapter.replace((Subscribe) intent.getParcelableExtra("subscribe"));
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.app_center_btn).setOnClickListener(this);

		adapter = new SubscribeAdapter(this, SubscribesDBHelper.getInstance(this).getAll());
		ListView list = (ListView) findViewById(R.id.subscribe_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		// Runs on each creation, so recreating the activity sends START again for each enabled
		// row; the service's handling of an id it already runs, noted at restart, keeps that from
		// doubling the work.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).isEnable()) {
				sendOperation(SubscribeService.START, adapter.getItem(i));
			}
		}
		// Paired with the unregister in onDestroy, so broadcasts update the list only between
		// creation and destruction.
		registerReceiver(subscribeReceiver, new IntentFilter(SUBSCRIBE_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(subscribeReceiver);
		super.onDestroy();
	}

	private void sendOperation(int operation, Subscribe subscribe) {
		Intent intent = new Intent(this, SubscribeService.class);
		intent.putExtra("operation", operation);
		intent.putExtra("subscribe", subscribe);
		startService(intent);
	}

	/**
	 * The service ignores a START for an id that it runs, so a changed subscription is stopped
	 * first.
	 */
	private void restart(Subscribe subscribe) {
		sendOperation(SubscribeService.STOP, subscribe);
		if (subscribe.isEnable()) {
			sendOperation(SubscribeService.START, subscribe);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_btn) {
			startActivityForResult(new Intent(this, SubscribeEditActivity.class), 0);
		} else {
			new AppCenterDialog(this).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor, or one that returns no intent, changes nothing: no save, no row and
		// no service call.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Subscribe subscribe = data.getParcelableExtra("subscribe");
		SubscribesDBHelper.getInstance(this).save(subscribe);
		boolean known = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop visits every row and ORs the results, so one match anywhere marks the
			// subscription as known, with Subscribe.equals deciding the match; an edited
			// subscription then replaces its row, and a new one is appended.
			known |= adapter.getItem(i).equals(subscribe);
		}
		if (known) {
			adapter.replace(subscribe);
		} else {
			adapter.add(subscribe);
		}
		adapter.notifyDataSetChanged();
		// A new subscription also gets STOP before START, and a disabled one ends with STOP alone.
		restart(subscribe);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subscribe subscribe = adapter.getItem(position);
		String title = getString(R.string.subscribe_item_location, subscribe.getFrom(), subscribe.getTo())
				+ " " + subscribe.getDate();
		new TicketsListDialog(this, title, subscribe).show();
		// Opening the tickets counts as reading them: the count drops to 0 in the row and in the
		// database, and restart sends the service this copy with the reset count.
		subscribe.setUnreadCount(0);
		SubscribesDBHelper.getInstance(this).save(subscribe);
		adapter.notifyDataSetChanged();
		restart(subscribe);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final Subscribe subscribe = adapter.getItem(position);
		new AlertDialog.Builder(this).setItems(new CharSequence[] { getString(R.string.edit), getString(R.string.delete) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MainActivity.this, SubscribeEditActivity.class);
							intent.putExtra("subscribe", subscribe);
							startActivityForResult(intent, 0);
						} else {
							// STOP goes out first, then the subscription and every ticket saved
							// under its id are deleted, and the row at the position captured at
							// the long press is removed last.
							sendOperation(SubscribeService.STOP, subscribe);
							SubscribesDBHelper.getInstance(MainActivity.this).delete(subscribe.getId());
							TicketsDBHelper.getInstance(MainActivity.this).deleteBySubscribe(subscribe.getId());
							adapter.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}).show();
		// Returning true consumes the long press, so the list does not also deliver an item click
		// that would open the tickets.
		return true;
	}
}
