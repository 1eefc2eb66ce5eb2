/*
 * Stand-in for the ad SDK's listener (an ad service can't be had here): the callbacks that
 * TicketsListDialog implements.
 */
package com.wooboo.adlib_android;

public interface AdListener {
	public void onReceiveAd(Object view);

	public void onFailedToReceiveAd(Object view);

	public void onPlayFinish();
}
