package com.rentevio.ticket.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.rentevio.ticket.model.Subscribe;

import java.util.ArrayList;

/**
 * Stores subscriptions in "subscribes", one row per id, with booleans written as 0 or 1.
 */
public class SubscribesDBHelper extends DatabaseHelper{
	
	private static SubscribesDBHelper dbObj = null;
	
	public static final String TABLE_NAME = "subscribes";
	public static final String KEY_ID = "_id";
	public static final String KEY_DATE = "_date";
	public static final String KEY_FROM = "_from";
	public static final String KEY_TO = "_to";
	public static final String KEY_INTERVAL = "_interval";
	public static final String KEY_UNREAD_COUNT = "_unread_count";
	public static final String KEY_ENABLE = "_enable";
	public static final String KEY_EXPIRE = "_expire";
			
	/**
	 * constructSubscribe reads columns by position, so this order must match its indexes 0 to 7.
	 */
	private static String[] columns = {
		KEY_ID, 
		KEY_DATE, 
		KEY_FROM,
		KEY_TO,
		KEY_INTERVAL,
		KEY_UNREAD_COUNT,
		KEY_ENABLE,
		KEY_EXPIRE
	};
		
	private SubscribesDBHelper(Context context) {
		super(context);
	}
	
	public static SubscribesDBHelper getInstance(Context context){
		if(dbObj == null){
			dbObj = new SubscribesDBHelper(context);
		}
		return dbObj;
	}
	

	private synchronized boolean insert(Subscribe subscribe){
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID, subscribe.getId());
		cv.put(KEY_DATE, subscribe.getDate());
		cv.put(KEY_FROM, subscribe.getFrom());
		cv.put(KEY_TO, subscribe.getTo());
		cv.put(KEY_INTERVAL, subscribe.getInterval());
		cv.put(KEY_UNREAD_COUNT, subscribe.getUnreadCount());
		if(subscribe.isEnable()){
			cv.put(KEY_ENABLE, 1);
		}
		else{
			cv.put(KEY_ENABLE, 0);
		}
		
		if(subscribe.isExpire()){
			cv.put(KEY_EXPIRE, 1);
		}
		else{
			cv.put(KEY_EXPIRE, 0);
		}
		
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success.
		if (this.getWritableDatabase().insert(TABLE_NAME, null, cv) > 0)
		{
			result = true;
		}
		// The helper is closed after each call and reopened by the next getWritableDatabase or
		// getReadableDatabase.
		this.close();
		return result;
	}
	
	private synchronized boolean update(Subscribe subscribe){
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put(KEY_DATE, subscribe.getDate());
		cv.put(KEY_FROM, subscribe.getFrom());
		cv.put(KEY_TO, subscribe.getTo());
		cv.put(KEY_INTERVAL, subscribe.getInterval());
		cv.put(KEY_UNREAD_COUNT, subscribe.getUnreadCount());
		if(subscribe.isEnable()){
			cv.put(KEY_ENABLE, 1);
		}
		else{
			cv.put(KEY_ENABLE, 0);
		}
		
		
		if(subscribe.isExpire()){
			cv.put(KEY_EXPIRE, 1);
		}
		else{
			cv.put(KEY_EXPIRE, 0);
		}
		
		// The id is not in the values, so the row keeps its key. The result is true only if at
		// least one row changed.
		String where = KEY_ID +"=?";
		if(this.getWritableDatabase().update(TABLE_NAME, cv, where, new String[]{String.valueOf(subscribe.getId())}) > 0)
		{
			result = true;
		}
		this.close();
		return result;
	}
	
	/**
	 * Inserts when no row has this id; otherwise overwrites every field except the id.
	 */
	public boolean save(Subscribe subscribe) throws SQLException{
		if(this.get(subscribe.getId()) == null){
			return this.insert(subscribe);
		}
		else{
			return this.update(subscribe);
		}
	}
	
	public synchronized boolean delete(String subscribe_id){
		boolean result = false;
		String where = KEY_ID +"=?";
		if(this.getWritableDatabase().delete(TABLE_NAME, where, new String[]{String.valueOf(subscribe_id)}) > 0){
			result = true;
		}
		this.close();
		return result;
	}
	
	
	public synchronized ArrayList<Subscribe> getAll(){
		Cursor c = this.getReadableDatabase().query(TABLE_NAME, columns, null, null, null, null, null,null);
		ArrayList<Subscribe> subscribes = new ArrayList<Subscribe>();
		// An empty table gives an empty list, never null.
		if(c.moveToFirst()){
			do{
				subscribes.add(constructSubscribe(c));
			}
			while(c.moveToNext());
		}
		c.close();
		this.close();
		
		return subscribes;
	}
	
	
	public synchronized Subscribe get(String subscribe_id) throws SQLException {
		Subscribe subscribe = null;
		String where = KEY_ID +"=?";
		Cursor c = this.getReadableDatabase().query(
				true,
				TABLE_NAME,
				columns, 
				where, 
				new String[]{String.valueOf(subscribe_id)},
				null,
				null,
				null,
				null);
		if(c.moveToFirst()){
			subscribe = constructSubscribe(c);
		}
		c.close();
		this.close();
		return subscribe;
	}

	
	
	private Subscribe constructSubscribe(Cursor c)
	{		
		Subscribe subscribe = new Subscribe(c.getString(0));
		subscribe.setDate(c.getString(1));
		subscribe.setFrom(c.getString(2));
		subscribe.setTo(c.getString(3));
		subscribe.setInterval(c.getInt(4));
		subscribe.setUnreadCount(c.getInt(5));
		
		// Stored values other than 0 or 1 leave the Subscribe's own default unchanged.
		if(c.getInt(6) == 0)
		{
			subscribe.setEnable(false);
		}
		else if(c.getInt(6) == 1)
		{
			subscribe.setEnable(true);
		}
		
		if(c.getInt(7) == 0)
		{
			subscribe.setExpire(false);
		}
		else if(c.getInt(7) == 1)
		{
			subscribe.setExpire(true);
		}
		
		
		return subscribe;
	}
	
}
