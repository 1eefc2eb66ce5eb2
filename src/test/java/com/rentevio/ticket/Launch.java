/*
 * Runs the app from end to end: StandIns.start brings up the servers, Listings gets two entries
 * for today's date on the chosen route, and a subscription entered on the edit screen is handed
 * back to MainActivity as its result. The service intents the activity queued are then fed by hand
 * into one SubscribeService, and once the first row shows an unread count the main list is printed
 * row by row.
 */
package com.rentevio.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevio.ticket.service.SubscribeService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.Listings;
import standin.StandIns;

/**
 * The start: runs the app under Robolectric with the stand-ins of stubs/ up, adds a subscription
 * (-Dfrom, -Dto) through the edit screen, lets the service poll once and prints the main screen.
 * The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTest {
	@Test
	public void start() throws Exception {
		StandIns.start();
		Application app = RuntimeEnvironment.getApplication();
		// -Dfrom and -Dto pick the route; without them a default pair of cities is used.
		String from = System.getProperty("from", "北京");
		String to = System.getProperty("to", "兰州");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Listings.add(Listings.GANJI, from, to, today, from + "到" + to + " K43 硬卧", "转让 一张");
		Listings.add(Listings.TONGCHENG, from, to, today, from + " 到 " + to + " T75 硬座", "两张 原价");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.add_btn).performClick();
		// Robolectric records the started activity instead of running it, so the editor is built
		// from that intent and its result is passed back through receiveResult.
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		SubscribeEditActivity editor = Robolectric.buildActivity(SubscribeEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.from_entry)).setText(from);
		((EditText) editor.findViewById(R.id.to_entry)).setText(to);
		editor.findViewById(R.id.finish_btn).performClick();
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		ServiceController<SubscribeService> service = Robolectric.buildService(SubscribeService.class).create();
		// Each queued intent, the STOP and START from restart among them, goes in order to the one
		// service instance, with startId 1 for all.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(intent).startCommand(0, 1);
		}
		ListView list = (ListView) main.findViewById(R.id.subscribe_list);
		// The poll answers on other threads; a nonempty unread count on the first row shows its
		// result has reached the list.
		until(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.unread_count)).length() > 0);

		System.out.println("== " + app.getString(R.string.app_name) + " ==");
		for (int i = 0; i < list.getCount(); i++) {
			StringBuilder line = new StringBuilder();
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			for (int j = 0; j < row.getChildCount(); j++) {
				View child = row.getChildAt(j);
				// Each visible text child is appended after " | ", and a visible disable tag as
				// the disabled label; the first separator is cut off when the line is printed.
				if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
					line.append(" | ").append(((TextView) child).getText());
				} else if (child.getId() == R.id.disable_tag && child.getVisibility() == View.VISIBLE) {
					line.append(" | ").append(app.getString(R.string.disabled));
				}
			}
			System.out.println(line.substring(3));
		}
		service.destroy();
	}
}
