/*
 * Stand-in for the ad SDK's banner (an ad service can't be had here): a plain placeholder banner
 * that reports a received ad to its listener once it is shown in a window.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adListener != null) {
			adListener.onReceiveAd(this);
		}
	}
}
