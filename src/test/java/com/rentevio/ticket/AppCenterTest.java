/*
 * Drives the app center dialog from the main screen's button and checks what it shows against the
 * data served once StandIns.start runs before each test. The tests cover a paged list with
 * avatars, loading more, pull-down refresh, a failed load and its retry, an empty answer, and each
 * application's link dialog. The standin.service system property picks how the service answers for
 * one test and is cleared after each one. Work on other threads is awaited with AppTest.until.
 */
package com.rentevio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevio.ticket.util.ImageHandler;
import com.rentevio.ticket.util.XoaSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The app center on the REST service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Dialog center;

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
	}

	@After
	public void serviceUp() {
		// Clearing the property here keeps a "down" or "empty" setting from reaching the next
		// test.
		System.clearProperty("standin.service");
	}

	/**
	 * Builds and resumes a fresh MainActivity, taps the app center button and keeps the newest
	 * dialog in center for the helpers below.
	 */
	private RefreshableListView openAppCenter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.app_center_btn).performClick();
		center = ShadowDialog.getLatestDialog();
		assertTrue(center instanceof AppCenterDialog);
		return (RefreshableListView) center.findViewById(R.id.listview);
	}

	private String progressText() {
		return ((TextView) center.findViewById(R.id.progress_text)).getText().toString();
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	private static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down at Y 10 and up at Y 300 is a 290-pixel pull, above the list's 80-pixel threshold,
		// made with the list at its top.
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	@Test
	public void firstPageWithAvatarsThenMorePagesAndPullDownRefresh() {
		RefreshableListView list = openAppCenter();
		until(() -> list.getVisibility() == View.VISIBLE);

		// The adapter count includes the more footer, so 11 entries mean ten applications plus the
		// footer.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("应用2", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(app.getString(R.string.developer_label, "bob"), ((TextView) row.findViewById(R.id.developer)).getText().toString());
		assertEquals("6", ((TextView) row.findViewById(R.id.status_count)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.user_count)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.liker_icon).getVisibility());
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		// The avatar loads on another thread: first its bitmap lands in ImageHandler's cache under
		// the row's image key, then the view's drawable stops being the default application icon.
		until(() -> ImageHandler.bitmapList.containsKey("http://service.example/?c=app2.png"));
		until(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != ImageHandler.loadImageById(app, R.drawable.xoa_application_default));

		// The list's onClick ignores its view argument, so passing null acts like a tap on the
		// footer.
		list.onClick(null);
		until(() -> list.getAdapter().getCount() == 12);
		assertEquals("应用12", name(list, 11));
		// After the second page the list holds all twelve entries and the footer is gone.
		assertEquals(0, list.getFooterViewsCount());

		// The refresh reloads the first page: the footer is back and the first ten rows return.
		pullDown(list);
		until(() -> list.getFooterViewsCount() == 1);
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("应用1", name(list, 0));
	}

	@Test
	public void aServiceThatDoesNotAnswerShowsTheFailureAndItsRetryLoads() {
		// Set before the dialog opens so the first load fails.
		System.setProperty("standin.service", "down");
		RefreshableListView list = openAppCenter();
		until(() -> progressText().equals(app.getString(R.string.connection_failed)));
		TextView tips = (TextView) center.findViewById(R.id.progress_tips);
		assertEquals(app.getString(R.string.retry), tips.getText().toString());

		System.clearProperty("standin.service");
		Spanned text = (Spanned) tips.getText();
		// The property is cleared before the retry span is clicked, so the reload finds the
		// service answering and the list appears.
		text.getSpans(0, text.length(), XoaSpan.class)[0].onClick(tips);
		until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("应用1", name(list, 0));
	}

	@Test
	public void anEmptyListSaysThereIsNoApp() {
		System.setProperty("standin.service", "empty");
		openAppCenter();
		until(() -> progressText().equals(app.getString(R.string.no_app)));
	}

	/** Taps the application at position and returns its download dialog's list. */
	private ListView tapApp(RefreshableListView list, int position) {
		// The item click listener is called directly with a freshly built row; a null result means
		// the tap showed no alert dialog.
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemClickListener().onItemClick(list, row, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : (ListView) shadowOf(dialog).getView();
	}

	@Test
	public void anApplicationsLinksOpenOrSayNoAppCanOpenThem() {
		RefreshableListView list = openAppCenter();
		until(() -> list.getVisibility() == View.VISIBLE);
		ListView links = tapApp(list, 2);
		ListAdapter adapter = links.getAdapter();
		assertEquals(4, adapter.getCount());
		assertEquals(app.getString(R.string.android_market), text(links, 0));
		assertEquals(app.getString(R.string.gomarket), text(links, 1));
		assertEquals(app.getString(R.string.gfan), text(links, 2));
		assertEquals("http://service.example/download/app3.apk", text(links, 3));

		// Nothing resolves the second link's intent, so the app names the target in a toast
		// instead of starting it.
		links.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.missing_intent_toast, app.getString(R.string.gomarket)), ShadowToast.getTextOfLatestToast());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app3"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		// Registering a ResolveInfo for exactly this view intent lets the package manager find an
		// activity, so the first link now starts it and closes the dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		links.performItemClick(null, 0, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example.app3", started.getDataString());
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Resetting drops the earlier dialog, so a null from tapApp proves the fourth application
		// opened none and only showed the no-link toast.
		ShadowAlertDialog.reset();
		assertEquals(null, tapApp(list, 3));
		assertEquals(app.getString(R.string.no_download_link_exist_toast), ShadowToast.getTextOfLatestToast());
	}

	private static String text(ListView links, int position) {
		return ((TextView) links.getAdapter().getView(position, null, links).findViewById(R.id.selection_text)).getText().toString();
	}
}
