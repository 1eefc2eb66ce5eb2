/*
 * Checks MainActivity's work with the edit screen, the database helpers, SubscribeService and the
 * tickets dialog under Robolectric, which records started activities and services instead of
 * running them. Tests save subscriptions and tickets straight through the helpers, build the
 * activity, act on its list or dialogs, then read the database, the rows and the queue of service
 * intents. nextOperation pops that queue one intent at a time, so tests that check the operations
 * caused by their own action first drain the START sent at creation.
 */
package com.rentevio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;
import com.rentevio.ticket.service.SubscribeService;
import com.rentevio.ticket.storage.SubscribesDBHelper;
import com.rentevio.ticket.storage.TicketsDBHelper;
import com.rentevio.ticket.util.Const;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Matches the date the edit screen fills in by default, as the new-subscription test checks.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.subscribe_list);
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The next intent sent to the service, as operation and subscription id. */
	private String nextOperation() {
		// Each call removes one intent from Robolectric's queue, so calls must follow the order in
		// which the activity sent them.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return null;
		}
		Subscribe subscribe = intent.getParcelableExtra("subscribe");
		// A missing operation extra shows as -1.
		return intent.getIntExtra("operation", -1) + " " + subscribe.getId();
	}

	@Test
	public void startListsSavedSubscriptionsAndStartsTheEnabledOnes() {
		Subscribe running = saved("北京", "兰州", today, 30, true);
		saved("上海", "广州", today, 30, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView list = list(activity);
		assertEquals(2, list.getCount());
		assertEquals("北京 → 兰州", rowText(list, 0, R.id.subscribe_item_location));
		assertEquals("上海 → 广州", rowText(list, 1, R.id.subscribe_item_location));
		// The second, disabled subscription shows its disable tag.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.disable_tag).getVisibility());
		// Only the enabled subscription is started, and the assertNull proves nothing else was
		// sent.
		assertEquals(SubscribeService.START + " " + running.getId(), nextOperation());
		assertNull(nextOperation());
	}

	@Test
	public void newSubscriptionIsRefusedEmptyThenSavedShownAndStarted() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.add_btn).performClick();
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SubscribeEditActivity.class.getName(), edit.getComponent().getClassName());

		SubscribeEditActivity editor = Robolectric.buildActivity(SubscribeEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.to_entry)).setText("兰州");
		// With the from field empty, the editor marks that field with an error and stays open.
		editor.findViewById(R.id.finish_btn).performClick();
		assertNotNull(((EditText) editor.findViewById(R.id.from_entry)).getError());
		assertFalse(editor.isFinishing());

		((EditText) editor.findViewById(R.id.from_entry)).setText("北京");
		editor.findViewById(R.id.finish_btn).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// receiveResult hands the editor's result intent to onActivityResult, as a return from the
		// editor would.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		Subscribe subscribe = SubscribesDBHelper.getInstance(app).getAll().get(0);
		assertEquals("北京", subscribe.getFrom());
		assertEquals(today, subscribe.getDate());
		// 30 is the interval the editor gives when its field is left alone.
		assertEquals(30, subscribe.getInterval());
		assertEquals("北京 → 兰州", rowText(list(main), 0, R.id.subscribe_item_location));
		// A new subscription is sent STOP and then START, like an edited one.
		assertEquals(SubscribeService.STOP + " " + subscribe.getId(), nextOperation());
		assertEquals(SubscribeService.START + " " + subscribe.getId(), nextOperation());
	}

	@Test
	public void editedSubscriptionIsSavedReplacedAndRestarted() {
		Subscribe subscribe = saved("北京", "兰州", today, 30, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the START that onCreate sent for the enabled subscription.
		nextOperation();
		ListView list = list(main);
		// The long-press listener is called directly; in its dialog, item 0 edits and item 1
		// deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;

		SubscribeEditActivity editor = Robolectric.buildActivity(SubscribeEditActivity.class, edit).setup().get();
		assertEquals("兰州", ((EditText) editor.findViewById(R.id.to_entry)).getText().toString());
		((EditText) editor.findViewById(R.id.to_entry)).setText("西安");
		editor.findViewById(R.id.finish_btn).performClick();
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		assertEquals("西安", SubscribesDBHelper.getInstance(app).get(subscribe.getId()).getTo());
		// The edit replaces the row instead of adding a second one.
		assertEquals(1, list.getCount());
		assertEquals("北京 → 西安", rowText(list, 0, R.id.subscribe_item_location));
		assertEquals(SubscribeService.STOP + " " + subscribe.getId(), nextOperation());
		assertEquals(SubscribeService.START + " " + subscribe.getId(), nextOperation());
	}

	@Test
	public void deletedSubscriptionIsStoppedAndGoesWithItsTickets() {
		Subscribe subscribe = saved("北京", "兰州", today, 30, true);
		// Ticket 7 belongs to this subscription, so deleting the subscription must remove it too.
		TicketsDBHelper.getInstance(app).save(new Ticket(7, subscribe.getId()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		nextOperation();
		ListView list = list(main);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals(0, list.getCount());
		assertNull(SubscribesDBHelper.getInstance(app).get(subscribe.getId()));
		assertNull(TicketsDBHelper.getInstance(app).get(7, subscribe.getId()));
		// Delete sends STOP only; nothing is restarted.
		assertEquals(SubscribeService.STOP + " " + subscribe.getId(), nextOperation());
	}

	/**
	 * Saves a ticket for the subscription with a fixed title and subtitle, the given source
	 * constant and a detail link built from the id.
	 */
	private Ticket ticket(long id, Subscribe subscribe, String comeFrom) {
		Ticket ticket = new Ticket(id, subscribe.getId());
		ticket.setTitle("北京 到 兰州 K43 硬卧");
		ticket.setSubTitle("转让 一张");
		ticket.setComeFrom(comeFrom);
		ticket.setDetailLink("http://wap.ganji.cn/bj/piao/" + id + "/");
		TicketsDBHelper.getInstance(app).save(ticket);
		return ticket;
	}

	private TicketsListDialog openTickets(Subscribe subscribe) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = list(main);
		// A tap on row 0 opens the tickets dialog, titled with the route and the date, and clears
		// the unread count.
		list.performItemClick(null, 0, 0);
		TicketsListDialog dialog = (TicketsListDialog) ShadowDialog.getLatestDialog();
		assertEquals("北京 → 兰州 " + today, shadowOf(dialog).getTitle().toString());
		assertEquals(0, SubscribesDBHelper.getInstance(app).get(subscribe.getId()).getUnreadCount());
		// The first pop drops onCreate's START; the STOP and START after it come from restart in
		// onItemClick.
		nextOperation();
		assertEquals(SubscribeService.STOP + " " + subscribe.getId(), nextOperation());
		assertEquals(SubscribeService.START + " " + subscribe.getId(), nextOperation());
		return dialog;
	}

	@Test
	public void ticketsShowPerSiteWithEmptyTabsSayingSoAndTheAdArea() {
		Subscribe subscribe = saved("北京", "兰州", today, 30, true);
		// An unread count of 2 is stored before opening, so the check in openTickets sees it reset
		// to 0.
		subscribe.setUnreadCount(2);
		SubscribesDBHelper.getInstance(app).save(subscribe);
		ticket(11, subscribe, Const.GANJI);
		ticket(12, subscribe, Const.GANJI);
		TicketsListDialog dialog = openTickets(subscribe);

		// Tickets load off the main thread; the container's first child becomes a ListView once
		// they arrive.
		until(() -> container(dialog).getChildAt(0) instanceof ListView);
		assertEquals(2, ((ListView) container(dialog).getChildAt(0)).getCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.adview).getVisibility());

		((RadioButton) dialog.findViewById(R.id.radio_button_tongcheng)).setChecked(true);
		until(() -> container(dialog).getChildAt(0) instanceof TextView);
		assertEquals(app.getString(R.string.no_data), ((TextView) container(dialog).getChildAt(0)).getText().toString());
	}

	@Test
	public void tappedTicketIsStoredReadAndItsPageOpens() {
		Subscribe subscribe = saved("北京", "兰州", today, 30, true);
		ticket(21, subscribe, Const.GANJI);
		TicketsListDialog dialog = openTickets(subscribe);
		until(() -> container(dialog).getChildAt(0) instanceof ListView);
		ListView tickets = (ListView) container(dialog).getChildAt(0);
		View row = tickets.getAdapter().getView(0, null, tickets);
		// A ticket not yet read shows the unread point.
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_point).getVisibility());

		// The tap marks the ticket read in the database, hides its point and starts
		// TicketDetailActivity with the ticket's detail link.
		tickets.getOnItemClickListener().onItemClick(tickets, row, 0, 0);

		assertTrue(TicketsDBHelper.getInstance(app).get(21, subscribe.getId()).isReaded());
		assertEquals(View.GONE, tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.unread_point).getVisibility());
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
		TicketDetailActivity page = Robolectric.buildActivity(TicketDetailActivity.class, detail).setup().get();
		// setContentView put the WebView as the only child of the content frame, so it is child 0.
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://wap.ganji.cn/bj/piao/21/", shadowOf(web).getLastLoadedUrl());
	}

	private static android.view.ViewGroup container(TicketsListDialog dialog) {
		return (android.view.ViewGroup) dialog.findViewById(R.id.main_container);
	}
}
