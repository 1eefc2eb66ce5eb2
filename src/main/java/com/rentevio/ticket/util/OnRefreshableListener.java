/*
 * Callbacks for the three list load actions: first load, refresh and loading more.
 */
package com.rentevio.ticket.util;

public interface OnRefreshableListener {
	public abstract void onInit();
	public abstract void onRefresh();
	public abstract void onGetMore();
}
