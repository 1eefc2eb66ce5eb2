package com.rentevio.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.storage.SubscribesDBHelper;
import com.rentevio.ticket.storage.TicketsDBHelper;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: waiting for work that the app hands to other threads.
 */
public abstract class AppTest {
	/** The database helpers are singletons that outlive a test: each test starts with no subscription. */
	@Before
	public void clearSubscriptions() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Subscribe subscribe : SubscribesDBHelper.getInstance(app).getAll()) {
			SubscribesDBHelper.getInstance(app).delete(subscribe.getId());
			TicketsDBHelper.getInstance(app).deleteBySubscribe(subscribe.getId());
		}
	}

	/** A subscription saved as the edit screen leaves it. */
	protected static Subscribe saved(String from, String to, String date, int interval, boolean enable) {
		Subscribe subscribe = new Subscribe();
		subscribe.setFrom(from);
		subscribe.setTo(to);
		subscribe.setDate(date);
		subscribe.setInterval(interval);
		subscribe.setEnable(enable);
		SubscribesDBHelper.getInstance(RuntimeEnvironment.getApplication()).save(subscribe);
		return subscribe;
	}

	/** Runs the main looper until the condition holds (AsyncTasks, timers and servers answer on other threads). */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
