/*
 * Callback pair the async tasks use to deliver data and then a final status, both tagged with an
 * update type.
 */
package com.rentevio.ticket.util;

public interface AsyncTaskListener<E> {

	public void onTaskUpdate(int type, E e);

	public void onTaskFinish(int type, int result);
}
