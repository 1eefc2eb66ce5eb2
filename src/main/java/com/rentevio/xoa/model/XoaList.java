package com.rentevio.xoa.model;

import java.util.ArrayList;

/**
 * One page of a list, with the cursors of the pages before and after it. A next cursor of 0
 * means there is no further page.
 */
public class XoaList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private int previous_cursor;
	private int next_cursor;

	public XoaList(int previous_cursor, int next_cursor) {
		this.previous_cursor = previous_cursor;
		this.next_cursor = next_cursor;
	}

	public int getNext() {
		return next_cursor;
	}
}
