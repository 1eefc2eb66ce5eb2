package com.rentevio.ticket.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

// Maps a city to its station name for the GanJi source
public class GanJiDBHelper extends DatabaseHelper{
	
	private static GanJiDBHelper dbObj = null;
	
	public static final String TABLE_NAME = "ganji";
	public static final String KEY_CITY = "_city";
	public static final String KEY_STATION = "_station";
			
	private static String[] columns = {
		KEY_CITY, 
		KEY_STATION
	};
		
	private GanJiDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call builds the instance, so contexts passed in later calls are ignored.
	 */
	public static GanJiDBHelper getInstance(Context context){
		if(dbObj == null){
			dbObj = new GanJiDBHelper(context);
		}
		return dbObj;
	}
	
	/**
	 * Returns the station in column 1 of the first matching row, or null when the city has no row.
	 * The helper is closed after every lookup.
	 */
	public synchronized String get(String city) throws SQLException {
		String station = null;
		String where = KEY_CITY +"=?";
		Cursor c = this.getReadableDatabase().query(
				true,
				TABLE_NAME,
				columns, 
				where, 
				new String[]{String.valueOf(city)},
				null,
				null,
				null,
				null);
		if(c.moveToFirst()){
			station = c.getString(1);
		}
		c.close();
		this.close();
		return station;
	}
}
