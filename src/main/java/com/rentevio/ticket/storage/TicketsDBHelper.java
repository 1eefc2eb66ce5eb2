package com.rentevio.ticket.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.rentevio.ticket.model.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores tickets keyed by the pair (ticket id, subscription id), so the same ticket id can exist
 * under several subscriptions.
 */
public class TicketsDBHelper extends DatabaseHelper {

	private static TicketsDBHelper dbObj = null;
	
	public static final String TABLE_NAME = "tickets";
	public static final String KEY_ID = "_id";
	public static final String KEY_SUBSCRIBE_ID = "_subscribe_id";
	public static final String KEY_TITLE = "_title";
	public static final String KEY_SUBTITLE = "_subtitle";
	public static final String KEY_COME_FROM = "_come_from";
	public static final String KEY_DETAIL_LINK = "_detail_link";
	public static final String KEY_READED = "_readed";
		
			
	/**
	 * constructTicket reads columns by position, so this order must match its indexes 0 to 6.
	 */
	private static String[] columns = {
		KEY_ID, 
		KEY_SUBSCRIBE_ID, 
		KEY_TITLE,
		KEY_SUBTITLE,
		KEY_COME_FROM,
		KEY_DETAIL_LINK,
		KEY_READED
	};
	
	
	private TicketsDBHelper(Context context) {
		super(context);
	}
	
	public static TicketsDBHelper getInstance(Context context){
		if(dbObj == null){
			dbObj = new TicketsDBHelper(context);
		}
		return dbObj;
	}
	
	private synchronized boolean insert(Ticket ticket){
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID,ticket.getId());
		cv.put(KEY_SUBSCRIBE_ID, ticket.getSubscribeId());
		cv.put(KEY_TITLE, ticket.getTitle());
		cv.put(KEY_SUBTITLE,ticket.getSubTitle());
		cv.put(KEY_COME_FROM,ticket.getComeFrom());
		cv.put(KEY_DETAIL_LINK,ticket.getDetailLink());
		if(ticket.isReaded()){
			cv.put(KEY_READED, 1);
		}
		else{
			cv.put(KEY_READED, 0);
		}
		if(this.getWritableDatabase().insert(TABLE_NAME, null, cv) > 0){
			result = true;
		}
		this.close();
		return result;
	}
	
	
	private synchronized boolean update(Ticket ticket){
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID,ticket.getId()+"");
		cv.put(KEY_SUBSCRIBE_ID, ticket.getSubscribeId());
		cv.put(KEY_TITLE, ticket.getTitle());
		cv.put(KEY_SUBTITLE,ticket.getSubTitle());
		cv.put(KEY_COME_FROM,ticket.getComeFrom());
		cv.put(KEY_DETAIL_LINK,ticket.getDetailLink());
		if(ticket.isReaded()){
			cv.put(KEY_READED, 1);
		}
		else{
			cv.put(KEY_READED, 0);
		}
		
		// Both parts of the key must match; an id alone could hit rows of other subscriptions.
		String where = KEY_ID +"=?" + " and " +
				KEY_SUBSCRIBE_ID +"=?";
		
		if(this.getWritableDatabase().update(TABLE_NAME, cv, where,
				new String[]{String.valueOf(ticket.getId()), String.valueOf(ticket.getSubscribeId())}) > 0){
			result = true;
		}
		this.close();
		return result;
	}
	
	/**
	 * Returns 1 only when a new row was inserted. It returns 0 when an existing row was updated or
	 * the insert failed.
	 */
	public int save(Ticket ticket) throws SQLException{
		
		int result = 0;
		
		if(this.get(ticket.getId(),ticket.getSubscribeId()) == null){
			
			if(this.insert(ticket)){
				result = 1;
			}
		}
		else{
			this.update(ticket);
		}
		
		return result;
	}
	
	/**
	 * Counts newly inserted tickets. For example, 5 tickets of which 2 are already stored give 3
	 * if every insert succeeds.
	 */
	public int saveAll(List<Ticket> tickets) throws SQLException{
		
		int count = 0;
		
		for(Ticket ticket:tickets){
			count += this.save(ticket);
		}
		
		return count;
		
	}
	
	public synchronized boolean delete(long ticket_id, String subscribe_id){
		boolean result = false;
		String where = KEY_ID +"=?" + " and " +
				KEY_SUBSCRIBE_ID +"=?";
		if(this.getWritableDatabase().delete(TABLE_NAME, where,
				new String[]{String.valueOf(ticket_id), String.valueOf(subscribe_id)}) > 0){
			result = true;
		}
		this.close();
		return result;
	}

	
	/**
	 * Removes every ticket of the subscription. Returns false when it had none.
	 */
	public synchronized boolean deleteBySubscribe(String subscribe_id){
		boolean result = false;
		String where = KEY_SUBSCRIBE_ID +"=?";
		if(this.getWritableDatabase().delete(TABLE_NAME, where, new String[]{String.valueOf(subscribe_id)}) > 0){
			result = true;
		}
		this.close();
		return result;
	}
	
	
	/**
	 * Filters by subscription and by source, with the station value matched against the come-from
	 * column.
	 */
	public synchronized ArrayList<Ticket> getByStation(String subscribe_id, String station){
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		String where = KEY_SUBSCRIBE_ID +"=?" + " and " +
				KEY_COME_FROM +"=?";
		
		Cursor c = this.getReadableDatabase().query(
				TABLE_NAME, 
				columns,
				where, 
				new String[]{String.valueOf(subscribe_id), String.valueOf(station)}, 
				null, 
				null, 
				null,
				null);
		
		// No match gives an empty list, never null.
		if(c.moveToFirst()){
			do{
				tickets.add(constructTicket(c));
			}
			while(c.moveToNext());
		}
		c.close();
		this.close();
		
		return tickets;
	}
	
	

	public synchronized Ticket get(long ticket_id, String subscribe_id) throws SQLException {
		Ticket ticket = null;
		String where = KEY_ID +"=?" + " and " +
				KEY_SUBSCRIBE_ID +"=?";
		Cursor c = this.getReadableDatabase().query(
				true,
				TABLE_NAME,
				columns, 
				where, 
				new String[]{String.valueOf(ticket_id), String.valueOf(subscribe_id)},
				null,
				null,
				null,
				null);
		if(c.moveToFirst()){
			ticket = constructTicket(c);
		}
		c.close();
		this.close();
		return ticket;
	}
	
		
	private Ticket constructTicket(Cursor c){
		// The id column is read as text and parsed. A null or non-numeric value throws
		// NumberFormatException.
		Ticket ticket = new Ticket(Long.parseLong(c.getString(0)),c.getString(1));
		ticket.setTitle(c.getString(2));
		ticket.setSubTitle(c.getString(3));
		ticket.setComeFrom(c.getString(4));
		ticket.setDetailLink(c.getString(5));
		
		// Stored values other than 0 or 1 leave the Ticket's own default unchanged.
		if(c.getInt(6) == 0){
			ticket.setReaded(false);
		}
		else if(c.getInt(6) == 1){
			ticket.setReaded(true);
		}
		
		return ticket;
	}
}
