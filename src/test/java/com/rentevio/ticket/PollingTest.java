/*
 * Robolectric tests that run the polling service against listings registered through Listings and
 * check what it stores, counts, broadcasts, notifies and shows. Each test saves a subscription,
 * then startApp builds MainActivity, registers a receiver that collects the Subscribe carried by
 * each SUBSCRIBE_ACTION broadcast, creates the service and feeds it every start intent the
 * activity queued. Tests then wait with until for the broadcasts list to grow. Timer threads named
 * "Subscribe" are counted among the live threads to check that STOP and expiry end them.
 */
package com.rentevio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;
import com.rentevio.ticket.service.SubscribeService;
import com.rentevio.ticket.storage.SubscribesDBHelper;
import com.rentevio.ticket.storage.TicketsDBHelper;
import com.rentevio.ticket.util.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.Listings;
import standin.StandIns;

/** The service polls both listing sites' stand-ins for each started subscription. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest extends AppTest {
	/**
	 * Robolectric's application; the receiver is registered on it and started-service intents are
	 * read back from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver in arrival order, so its size is how many result broadcasts have come
	 * in so far; tests wait on that size.
	 */
	private final List<Subscribe> broadcasts = new ArrayList<Subscribe>();
	/**
	 * Null until startApp runs, so teardown only destroys a service that was really built.
	 */
	private ServiceController<SubscribeService> service;
	private MainActivity main;

	@Before
	public void startStandIns() throws Exception {
		// Runs before every test so each one has the listing sites to poll.
		StandIns.start();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * A yyyy-MM-dd date offset by whole days from now in the default time zone, e.g. day(3) is
	 * three days ahead and day(-2) two days back.
	 */
	private static String day(int fromToday) {
		// The L suffix makes the multiplication long, so large offsets do not overflow int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/** Starts MainActivity and hands its START intents to the service, as the system would. */
	private void startApp() {
		// setup() drives the activity through create, start and resume; its startService calls
		// only queue intents on the shadow application, no service runs yet.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add((Subscribe) intent.getParcelableExtra("subscribe"));
			}
		}, new android.content.IntentFilter(MainActivity.SUBSCRIBE_ACTION));
		// Only onCreate runs here; start commands come from deliver.
		service = Robolectric.buildService(SubscribeService.class).create();
		deliver();
	}

	private void deliver() {
		Intent intent;
		// Each getNextStartedService call removes one queued intent, so the loop drains the queue
		// and stops at null.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	private View row() {
		// Builds a fresh view for position 0 from the adapter, so it reflects the adapter's
		// current data; the tests keep one subscription, which makes that row theirs.
		ListView list = (ListView) main.findViewById(R.id.subscribe_list);
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * Counts live threads named "Subscribe"; tests compare against a count taken first, since
	 * threads from earlier tests may still be alive.
	 */
	private static int subscribeTimers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			count += thread.getName().equals("Subscribe") && thread.isAlive() ? 1 : 0;
		}
		return count;
	}

	@Test
	public void newTicketsOfBothSitesAreStoredCountedNotifiedAndShown() {
		String date = day(3);
		// Two Listings.GANJI rows match route and date, the day(4) one does not; two
		// Listings.TONGCHENG rows match and the one to another city does not, so 2 + 2 = 4 tickets
		// are expected.
		Listings.add(Listings.GANJI, "保定", "西安", date, "保定到西安 K1 硬座", "今天 转让");
		Listings.add(Listings.GANJI, "保定", "西安", date, "保定到西安 K5 硬卧", "原价 一张");
		Listings.add(Listings.GANJI, "保定", "西安", day(4), "别的日子", "不该 出现");
		Listings.add(Listings.TONGCHENG, "保定", "西安", date, "保定 到 西安 T7 卧铺", "二张 原价");
		Listings.add(Listings.TONGCHENG, "保定", "西安", date, "保定 到 西安 Z9 软卧", "一张 急转");
		Listings.add(Listings.TONGCHENG, "保定", "兰州", date, "保定 到 兰州 T1 硬座", "别的 路线");
		Subscribe subscribe = saved("保定", "西安", date, 1, true);

		startApp();
		until(() -> broadcasts.size() == 1);

		List<Ticket> ganji = TicketsDBHelper.getInstance(app).getByStation(subscribe.getId(), Const.GANJI);
		List<Ticket> tongcheng = TicketsDBHelper.getInstance(app).getByStation(subscribe.getId(), Const.TONGCHENG);
		assertEquals(2, ganji.size());
		assertEquals(2, tongcheng.size());
		assertEquals("保定到西安 K1 硬座", ganji.get(0).getTitle());
		assertEquals("今天 转让", ganji.get(0).getSubTitle());
		// The Listings.TONGCHENG title and subtitle are expected with a trailing space, unlike the
		// Listings.GANJI ones.
		assertEquals("保定 到 西安 T7 卧铺 ", tongcheng.get(0).getTitle());
		assertEquals("二张 原价 ", tongcheng.get(0).getSubTitle());
		assertEquals("http://wap.58.com/bd/" + tongcheng.get(0).getId() + ".shtml", tongcheng.get(0).getDetailLink());
		// The same 4 appears as the broadcast's new count, the stored unread count, the row's
		// badge and the notification title.
		assertEquals(4, broadcasts.get(0).getNewCount());
		assertEquals(4, SubscribesDBHelper.getInstance(app).get(subscribe.getId()).getUnreadCount());
		assertEquals("4", ((TextView) row().findViewById(R.id.unread_count)).getText().toString());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals(app.getString(R.string.notification_title, 4), notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void aLaterRunCountsOnlyListingsNotSeenBefore() {
		String date = day(5);
		Listings.add(Listings.GANJI, "广州", "上海", date, "广州到上海 G1 二等", "原价 转让");
		Subscribe subscribe = saved("广州", "上海", date, 1, true);
		startApp();
		until(() -> broadcasts.size() == 1);
		assertEquals(1, broadcasts.get(0).getNewCount());

		// Added after the first run, so the restarted run finds one unseen listing next to the one
		// already stored.
		Listings.add(Listings.GANJI, "广州", "上海", date, "广州到上海 G3 一等", "两张 转让");
		Intent restart = new Intent(app, SubscribeService.class).putExtra("subscribe", broadcasts.get(0));
		// STOP then START with the broadcast's Subscribe, using start ids 2 and 3 after deliver's
		// 1.
		service.withIntent(new Intent(restart).putExtra("operation", SubscribeService.STOP)).startCommand(0, 2);
		service.withIntent(new Intent(restart).putExtra("operation", SubscribeService.START)).startCommand(0, 3);
		until(() -> broadcasts.size() == 2);

		// Only G3 is new (1), while unread adds it to the first run's 1, giving 2; two tickets are
		// stored in all.
		assertEquals(1, broadcasts.get(1).getNewCount());
		assertEquals(2, broadcasts.get(1).getUnreadCount());
		assertEquals(2, TicketsDBHelper.getInstance(app).getByStation(subscribe.getId(), Const.GANJI).size());
	}

	@Test
	public void stopEndsTheTimer() {
		int before = subscribeTimers();
		Subscribe subscribe = saved("西安", "广州", day(2), 1, true);
		startApp();
		// Checked right after startApp returns, with no waiting: the START intent alone has
		// started one timer thread.
		assertEquals(before + 1, subscribeTimers());

		service.withIntent(new Intent(app, SubscribeService.class).putExtra("subscribe", subscribe)
				.putExtra("operation", SubscribeService.STOP)).startCommand(0, 2);
		until(() -> subscribeTimers() == before);
	}

	@Test
	public void aPastDateExpiresTheSubscription() {
		int before = subscribeTimers();
		// Saved while its date was ahead: the date has passed since.
		Subscribe subscribe = saved("北京", "兰州", day(1), 1, true);
		// Written straight into the table to move the date two days back, since it was saved while
		// still ahead.
		SubscribesDBHelper.getInstance(app).getWritableDatabase().execSQL(
				"UPDATE subscribes SET _date=? WHERE _id=?", new Object[] { day(-2), subscribe.getId() });
		// Ticket 5 is stored first so its absence afterwards shows that expiry deletes the
		// subscription's tickets.
		TicketsDBHelper.getInstance(app).save(new Ticket(5, subscribe.getId()));
		startApp();
		until(() -> broadcasts.size() == 1);

		assertNull(TicketsDBHelper.getInstance(app).get(5, subscribe.getId()));
		assertFalse(SubscribesDBHelper.getInstance(app).get(subscribe.getId()).isEnable());
		assertEquals(View.VISIBLE, row().findViewById(R.id.disable_tag).getVisibility());
		// Expiry also ends the timer, bringing the thread count back to where it was.
		until(() -> subscribeTimers() == before);
	}

	/** The timer thread saves while the screens read through the same helpers. */
	@Test
	public void readsWhileTheTimerSavesGetWholeLists() throws Exception {
		Subscribe subscribe = saved("北京", "兰州", day(1), 1, true);
		TicketsDBHelper tickets = TicketsDBHelper.getInstance(app);
		// Saves 100 tickets and re-saves the same subscription each round while the test thread
		// reads through the same helper instances.
		Thread timer = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				Ticket ticket = new Ticket(i, subscribe.getId());
				ticket.setComeFrom(Const.GANJI);
				tickets.save(ticket);
				SubscribesDBHelper.getInstance(app).save(subscribe);
			}
		});
		timer.start();
		int seen = 0;
		while (timer.isAlive()) {
			// Re-saving must update the one row, so the list always holds exactly one
			// subscription.
			assertEquals(1, SubscribesDBHelper.getInstance(app).getAll().size());
			int now = tickets.getByStation(subscribe.getId(), Const.GANJI).size();
			// Ticket counts may only grow between reads; a smaller count would mean a read saw a
			// partial list.
			assertTrue(now >= seen);
			seen = now;
		}
		timer.join();
		// After join all 100 saves are visible.
		assertEquals(100, tickets.getByStation(subscribe.getId(), Const.GANJI).size());
	}
}
