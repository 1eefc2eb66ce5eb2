/*
 * Callback through which an updated Subscribe is delivered to an implementer.
 */
package com.rentevio.ticket;

import com.rentevio.ticket.model.Subscribe;

public interface SubscribeListener {
	public void OnSubscribeUpdate(Subscribe subscribe);
}
