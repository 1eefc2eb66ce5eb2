/*
 * Source labels stored as each ticket's comeFrom and used as the station key when reading tickets
 * back.
 */
package com.rentevio.ticket.util;

public class Const {
	public static final String TONGCHENG = "58同城";
	public static final String GANJI = "赶集网";
	public static final String HUOCHEPIAO = "火车票网";
}
