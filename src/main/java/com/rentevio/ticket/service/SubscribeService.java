package com.rentevio.ticket.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.rentevio.ticket.MainActivity;
import com.rentevio.ticket.R;
import com.rentevio.ticket.SubscribeListener;
import com.rentevio.ticket.model.Subscribe;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs ticket subscriptions keyed by id. Callers control it through start intents with an
 * "operation" extra (START or STOP) and a "subscribe" parcel. It cannot be bound, since onBind
 * returns null.
 */
public class SubscribeService extends Service implements SubscribeListener{

	
	private final static String TAG = "SubscribeService";
	
	public static int START = 0;
	public static int STOP = 1;
	
	
	private PendingIntent pendingIntent;
	private NotificationManager notification_mgr;
	private HashMap<String,Subscribe> subscribe_map;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		subscribe_map = new HashMap<String,Subscribe>();
		
		notification_mgr = (NotificationManager)
				this.getSystemService(NOTIFICATION_SERVICE); 
		
		Intent intent = new Intent(this, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, intent,0);
		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG,"onStartCommand");
		// The intent can be null when the system restarts the service. Nothing is started or
		// stopped then.
		if(intent != null)
		{ 
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				// Bundle.getInt returns 0 when the key is absent, so a missing operation is
				// treated as START.
				int operation = bundle.getInt("operation");
				Subscribe subscribe = bundle.getParcelable("subscribe");
				
				if(operation == SubscribeService.START)
				{
					String id = subscribe.getId();
					// A repeated START for an id already running is ignored, so one subscription
					// is never started twice.
					if(!subscribe_map.containsKey(id))
					{
						subscribe_map.put(id, subscribe);
						subscribe.setSubscribeListener(this);
						subscribe.start(this);
					}
				}
				else if(operation == SubscribeService.STOP){
					String id = subscribe.getId();
					if(subscribe_map.containsKey(id))
					{
						// Stops the instance that was registered at START, not the one unparcelled
						// from this intent.
						subscribe = subscribe_map.remove(id);
						subscribe.stop();
					}
				}
			}
		}
		
		return super.onStartCommand(intent,flags,startId);
	}

	@Override
	public void onDestroy() {
		
		Collection<Subscribe> subscribes = subscribe_map.values();
		Iterator<Subscribe> ite = subscribes.iterator();
		Subscribe subscribe;
		while(ite.hasNext())
		{	
			subscribe = ite.next();
			subscribe.stop();
		}
		subscribe_map.clear();
		
		super.onDestroy();
	}
	
	
	
	@Override
	public void OnSubscribeUpdate(Subscribe subscribe) {
		
		Log.i(TAG,"OnSubscribeUpdate id:" + subscribe.getId());
		Log.i(TAG,"OnSubscribeUpdate unread count:" + subscribe.getUnreadCount());
		Log.i(TAG,"OnSubscribeUpdate new count:" + subscribe.getNewCount());
		
		int unread_count = 0;
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		
		Collection<Subscribe> subscribes = subscribe_map.values();
		Iterator<Subscribe> ite = subscribes.iterator();
		Subscribe temp_subscribe;
		// The total covers every running subscription, not only the updated one. For example,
		// unread counts of 2 and 3 put 5 in the title.
		while(ite.hasNext())
		{	
			temp_subscribe = ite.next();
			unread_count += temp_subscribe.getUnreadCount();
		}
		
		// Notifies only when the updated subscription has new items. Fixed id 0 replaces any
		// earlier notification.
		if ((unread_count > 0) && (subscribe.getNewCount() > 0)) {
			String title = getString(R.string.notification_title, unread_count);
			notification.tickerText = title;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.contentIntent = pendingIntent;
			notification.extras.putString(Notification.EXTRA_TITLE, title);
			notification.extras.putString(Notification.EXTRA_TEXT, getString(R.string.notification_content));
			notification_mgr.notify(0,notification);
		}
		
		
		Intent intent = new Intent();
		// The broadcast goes out on every update, even when no notification was shown.
		intent.setAction(MainActivity.SUBSCRIBE_ACTION);
		intent.putExtra("subscribe", subscribe);
		sendBroadcast(intent);
		
	}

}
