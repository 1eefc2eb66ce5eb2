/*
 * Light-themed dialog that lists tickets for one Subscribe under three radio tabs. Selecting a tab
 * clears the container and either re-adds that tab's cached ListView or starts an AsyncTicketsTask
 * whose update callback builds a ListView, caches it in viewMap and shows it, and whose finish
 * callback shows a centered message when the result code is NO_DATA. Clicking a row marks the
 * ticket read, saves it, redraws the list and opens TicketDetailActivity with the ticket's detail
 * link. The ad callbacks only toggle the ad container.
 */
package com.rentevio.ticket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentevio.ticket.adapter.TicketAdapter;
import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;
import com.rentevio.ticket.storage.TicketsDBHelper;
import com.rentevio.ticket.util.AsyncTaskListener;
import com.rentevio.ticket.util.AsyncTicketsTask;
import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.AdView;

import java.util.HashMap;
import java.util.List;

public class TicketsListDialog extends Dialog implements AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, AdListener {
	private Context context;

	/**
	 * One built ListView per tab, keyed by radio button id; it is filled only when a load returned
	 * tickets, so a tab that showed the no-data message loads again when reselected.
	 */
	private HashMap<Integer, View> viewMap;

	private LinearLayout main_container;

	/**
	 * Container around the ad view, shown or hidden by the ad callbacks.
	 */
	private LinearLayout adview;

	private Subscribe subscribe;

	public TicketsListDialog(Context context, String title,
			Subscribe subscribe) {
		super(context,android.R.style.Theme_Light); 
		this.context = context;
		this.subscribe = subscribe;
		viewMap = new HashMap<Integer, View>();
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_list_view);

		main_container = (LinearLayout) findViewById(R.id.main_container);
		adview = (LinearLayout) findViewById(R.id.adview);
		((AdView) findViewById(R.id.ad)).setAdListener(this);

		RadioGroup group = (RadioGroup) findViewById(R.id.tab_radio);
		group.setOnCheckedChangeListener(this);
		// The listener is registered before the default tab is checked, so setChecked triggers
		// onCheckedChanged and the first load; reversing the order would leave the dialog empty.
		RadioButton btn = (RadioButton) findViewById(R.id.radio_button_ganji);
		btn.setChecked(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's tag must be a Ticket, as TicketItemView.initWithTicket sets it.
		Ticket ticket = (Ticket) view.getTag();
		ticket.setReaded(true);
		TicketsDBHelper dbHelper = TicketsDBHelper.getInstance(context);
		// The read flag is persisted before the detail screen opens.
		dbHelper.save(ticket);

		ListView list = (ListView) parent;
		// Redraws the visible rows so the cleared unread marker disappears right away.
		list.invalidateViews();

		Intent intent = new Intent(context, TicketDetailActivity.class);
		Bundle bundle = new Bundle();
		// TicketDetailActivity receives the link under the key "url".
		bundle.putString("url", ticket.getDetailLink());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_button_ganji) {
			setGanjiView();
		} else if (checkedId == R.id.radio_button_tongcheng) {
			setTongchengView();
		} else if (checkedId == R.id.radio_button_huochepiao) {
			setHuoChePiaoView();
		}
	}

	private void setHuoChePiaoView() {
		// removeAllViews also detaches a cached ListView, which lets it be added back later, since
		// a view can have only one parent.
		main_container.removeAllViews();
		View view = viewMap.get(R.id.radio_button_huochepiao);
		if (view == null) {
			final TicketAdapter adapter = new TicketAdapter(context);

			AsyncTicketsTask task = new AsyncTicketsTask(context, subscribe,
					new AsyncTaskListener<List<Ticket>>() {

						@Override
						public void onTaskUpdate(int index,
								List<Ticket> result_list) {
							// An empty batch adds nothing, leaving the container empty unless
							// onTaskFinish reports NO_DATA.
							if (result_list.size() > 0) {
								adapter.addAll(result_list);
								ListView listView = new ListView(context);
								listView.setLayoutParams(new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT));
								listView.setOnItemClickListener(TicketsListDialog.this);
								listView.setAdapter(adapter);
								// A transparent cache color hint keeps the dialog background
								// visible while the list scrolls.
								listView.setCacheColorHint(0);
								listView.setDivider(context.getResources()
										.getDrawable(R.drawable.list_divider));
								viewMap.put(R.id.radio_button_huochepiao,
										listView);
								main_container.addView(listView);
							}
						}

						@Override
						public void onTaskFinish(int index, int result_code) {
							if (result_code == AsyncTicketsTask.NO_DATA) {
								TextView msg_view = new TextView(context);
								msg_view.setText("马上加入，敬请期待...");
								msg_view.setGravity(Gravity.CENTER);
								msg_view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
								main_container.addView(msg_view);
							}
						}
					});
			// The three tab methods differ only in the cache key, the task getter used here and
			// the no-data text.
			task.getHuoChePiao().execute(AsyncTicketsTask.DO_INIT);
		} else {
			main_container.addView(view);
		}
	}

	private void setTongchengView() {
		main_container.removeAllViews();
		View view = viewMap.get(R.id.radio_button_tongcheng);
		if (view == null) {
			final TicketAdapter adapter = new TicketAdapter(context);

			AsyncTicketsTask task = new AsyncTicketsTask(context, subscribe,
					new AsyncTaskListener<List<Ticket>>() {

						@Override
						public void onTaskUpdate(int index,
								List<Ticket> result_list) {
							if (result_list.size() > 0) {
								adapter.addAll(result_list);
								ListView listView = new ListView(context);
								listView.setLayoutParams(new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT));
								listView.setOnItemClickListener(TicketsListDialog.this);
								listView.setAdapter(adapter);
								listView.setCacheColorHint(0);
								listView.setDivider(context.getResources()
										.getDrawable(R.drawable.list_divider));
								viewMap.put(R.id.radio_button_tongcheng,
										listView);
								main_container.addView(listView);
							}
						}

						@Override
						public void onTaskFinish(int index, int result_code) {
							if (result_code == AsyncTicketsTask.NO_DATA) {
								TextView msg_view = new TextView(context);
								msg_view.setText(R.string.no_data);
								msg_view.setGravity(Gravity.CENTER);
								msg_view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
								main_container.addView(msg_view);
							}
						}
					});
			task.getTongcheng().execute(AsyncTicketsTask.DO_INIT);
		} else {
			main_container.addView(view);
		}
	}

	private void setGanjiView() {
		main_container.removeAllViews();
		View view = viewMap.get(R.id.radio_button_ganji);
		if (view == null) {
			final TicketAdapter adapter = new TicketAdapter(context);
			AsyncTicketsTask task = new AsyncTicketsTask(context, subscribe,
					new AsyncTaskListener<List<Ticket>>() {
						@Override
						public void onTaskUpdate(int index,
								List<Ticket> result_list) {
							if (result_list.size() > 0) {
								adapter.addAll(result_list);
								ListView listView = new ListView(context);
								listView.setLayoutParams(new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT));
								listView.setOnItemClickListener(TicketsListDialog.this);
								listView.setAdapter(adapter);
								listView.setCacheColorHint(0);
								listView.setDivider(context.getResources()
										.getDrawable(R.drawable.list_divider));
								viewMap.put(R.id.radio_button_ganji, listView);
								main_container.addView(listView);
							}
						}

						@Override
						public void onTaskFinish(int index, int result_code) {
							if (result_code == AsyncTicketsTask.NO_DATA) {
								TextView msg_view = new TextView(context);
								msg_view.setText(R.string.no_data);
								msg_view.setGravity(Gravity.CENTER);
								msg_view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								main_container.addView(msg_view);
							}
						}
					});
			// Starts the load; results arrive only through the listener above.
			task.getGanJi().execute(AsyncTicketsTask.DO_INIT);
		} else {
			main_container.addView(view);
		}
	}

	@Override
	public void onPlayFinish() {
	}

	@Override
	public void onReceiveAd(Object view) {

		adview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailedToReceiveAd(Object view) {

		// Hides the whole ad area when no ad arrives, so it takes no space.
		adview.setVisibility(View.GONE);
	}
}
