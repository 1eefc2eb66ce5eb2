/*
 * Models one watched route, from one station to another on a date, and drives its periodic
 * polling. start resolves station names for from, then runs a timer. Each run either deletes the
 * subscription's tickets and disables it once its date has passed, or fetches, saves and counts
 * new tickets. After each run a message posted to a Handler tells the listener on that Handler's
 * thread. Fields are parceled through a Bundle, and equality rests on id alone.
 */
package com.rentevio.ticket.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rentevio.ticket.SubscribeListener;
import com.rentevio.ticket.storage.GanJiDBHelper;
import com.rentevio.ticket.storage.SubscribesDBHelper;
import com.rentevio.ticket.storage.TicketsDBHelper;
import com.rentevio.ticket.storage.TongChengDBHelper;
import com.rentevio.ticket.util.GanJi;
import com.rentevio.ticket.util.TongCheng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Subscribe implements Parcelable {
	protected static final String TAG = "Subscribe";

	private String date;
	private String id;
	private String from;
	private String to;
	/**
	 * Running total of fetched tickets not yet read; each refresh adds new_count to it.
	 */
	private int unread_count;
	/**
	 * Tickets saved by the latest refresh only.
	 */
	private int new_count;
	/**
	 * Polling period in minutes. It must be positive, since Timer.schedule rejects a period of
	 * zero or less.
	 */
	private int interval;
	private boolean enable;
	private boolean expire;

	private String ganjiStation;
	private String tongchengStation;
	
	private Timer refreshTimer;

	private SubscribeListener listener;

	public Subscribe() {
		this(UUID.randomUUID().toString());
	}
	
	public Subscribe(String id) {
		this.id = id;
		this.enable = true;
		this.expire = false;
		unread_count = 0;
		new_count = 0;
	}

	/**
	 * Call this from a thread with a Looper, because the Handler made here binds to the calling
	 * thread's Looper. Station names are looked up again on every call, even when the timer
	 * already runs.
	 */
	public void start(final Context context) {
		GanJiDBHelper ganjiDBHelper = GanJiDBHelper.getInstance(context);
		TongChengDBHelper tongchengDBHelper = TongChengDBHelper
				.getInstance(context);
		ganjiStation = ganjiDBHelper.get(from);
		tongchengStation = tongchengDBHelper.get(from);

		if (refreshTimer == null) {
			Log.i(TAG, "Action : Start Subscribe:" + this.id);
			refreshTimer = new Timer("Subscribe");
			// notifies the listener on the main thread after each refresh
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (listener != null) {
							listener.OnSubscribeUpdate(Subscribe.this);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			// The first run comes after one second, then every interval minutes: an interval of 5
			// gives a period of 300000 ms.
			refreshTimer.schedule(new TimerTask() {
				public void run() {
					// Runs on the timer thread. The listener is told after a refresh and on
					// expiry.
					if (isExpire()) {
						// delete all tickets of subscribe
						TicketsDBHelper ticketDBHelper = TicketsDBHelper
								.getInstance(context);
						ticketDBHelper.deleteBySubscribe(Subscribe.this.id);
						// isExpire has already cleared enable through setExpire; the save persists
						// that state.
						Subscribe.this.enable=false;
						SubscribesDBHelper.getInstance(context).save(Subscribe.this);

						// stop cancels this timer from inside its own task, so no further runs
						// follow, but the message below is still sent once.
						stop();
					} else {
						getSubscribe(context);
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, interval * 60 * 1000);
		}
	}

	public void stop() {
		if (refreshTimer != null) {
			Log.i(TAG, "Action : Stop Subscribe:" + this.id);
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer=null;
		}
	}

	/**
	 * Saves TongCheng results before GanJi, then sets new_count to the sum of the two saveAll
	 * counts and adds that sum to unread_count. For example, 3 and 2 saved give a new_count of 5
	 * and raise unread_count by 5. The subscription is then saved with the new counts.
	 */
	private void getSubscribe(Context context) {
		TicketsDBHelper ticketDBHelper = TicketsDBHelper.getInstance(context);

		// tongcheng
		List<Ticket> tongcheng_tickets = TongCheng.parser(this);
		int tongcheng_count = ticketDBHelper.saveAll(tongcheng_tickets);

		// ganji
		List<Ticket> ganji_tickets = GanJi.parser(this);
		int ganji_count = ticketDBHelper.saveAll(ganji_tickets);

		new_count = tongcheng_count + ganji_count;
		unread_count += new_count;

		SubscribesDBHelper subscribesDBHelper = SubscribesDBHelper
				.getInstance(context);
		subscribesDBHelper.save(this);
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGanjiStation() {
		return ganjiStation;
	}

	public void setGanjiStation(String station) {
		this.ganjiStation = station;
	}

	public String getTongchengStation() {
		return tongchengStation;
	}

	public void setTongchengStation(String station) {
		this.tongchengStation = station;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	/**
	 * Once expire is true, the date is not parsed again. A date equal to today's string is skipped
	 * because it parses to midnight, which is already before the current time. Any other date
	 * expires when it is before now, so yesterday expires and tomorrow does not. An unparseable
	 * date is logged and leaves expire unchanged.
	 */
	public boolean isExpire() {
		if(!expire){
			Log.i(TAG, "--check expire begin---");
			try {
				// expired when the date is before today
				Date today_date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				Date d = sdf.parse(date);
				String today_str = sdf.format(today_date);
				if (!date.equals(today_str)) {
					setExpire(d.before(today_date));
				}
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			Log.i(TAG, "--check expire end---");	
		}
		return expire;
	}
	/**
	 * Setting true also disables the subscription; setting false leaves enable as it was.
	 */
	public void setExpire(boolean expire) {
		if (expire) {
			this.enable = false;
		}
		this.expire = expire;
	}

	public int getUnreadCount() {
		return unread_count;
	}

	public void setUnreadCount(int unread_count) {
		this.unread_count = unread_count;
	}

	public int getNewCount() {
		return new_count;
	}

	public void setNewCount(int new_count) {
		this.new_count = new_count;
	}

	public void setSubscribeListener(
			SubscribeListener subscribeListener) {
		this.listener = subscribeListener;
	}

	/**
	 * Two subscriptions are equal when their ids match, whatever their other fields.
	 * SubscribeAdapter.replace relies on this to find the entry to overwrite.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Subscribe && id.equals(((Subscribe) o).id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Station names and the listener are not written; start looks the stations up again.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.i(TAG, "writeToParcel");
		
		Bundle bundle = new Bundle();
		bundle.putString("id", this.id);
		bundle.putString("date", this.date);
		bundle.putString("from", this.from);
		bundle.putString("to", this.to);
		bundle.putInt("unread_count", this.unread_count);
		bundle.putInt("new_count", this.new_count);
		bundle.putInt("interval", this.interval);
		bundle.putBoolean("enable", this.enable);
		bundle.putBoolean("expire", this.expire);
		
		dest.writeBundle(bundle);
	}

	/**
	 * The id goes through the constructor, then every other field is overwritten from the Bundle,
	 * so a parceled disabled or expired state survives.
	 */
	public static final Parcelable.Creator<Subscribe> CREATOR = new Parcelable.Creator<Subscribe>() {
		public Subscribe createFromParcel(Parcel source) {
			Log.i(TAG, "createFromParcel");
			Bundle bundle = source.readBundle();
			Subscribe msubscribe = new Subscribe(bundle.getString("id"));
			msubscribe.date = bundle.getString("date");
			msubscribe.from = bundle.getString("from");
			msubscribe.to = bundle.getString("to");
			msubscribe.unread_count = bundle.getInt("unread_count");
			msubscribe.new_count = bundle.getInt("new_count");
			msubscribe.interval = bundle.getInt("interval");
			msubscribe.enable = bundle.getBoolean("enable");
			msubscribe.expire = bundle.getBoolean("expire");
		
			return msubscribe;
		}

		public Subscribe[] newArray(int size) {
			return new Subscribe[size];
		}
	};

}
