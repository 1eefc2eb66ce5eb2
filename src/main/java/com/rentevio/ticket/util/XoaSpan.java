/*
 * A clickable text span that, when tapped, calls onInit on the listener passed to the constructor,
 * and draws its text in a fully opaque blue with no underline.
 */
package com.rentevio.ticket.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class XoaSpan extends ClickableSpan{
	public static final int CALLBACK = 0;
	
	private int type = -1; //the type of clickableSpan. Now, callback
	private OnRefreshableListener onRefreshableListener = null;
	
	// Constructor
	public XoaSpan(Context context, OnRefreshableListener onRefreshableListener){
		// type is set only here and always to CALLBACK, so onClick always reaches the listener; a
		// null listener would throw NullPointerException on the first tap.
		type = CALLBACK;
		this.onRefreshableListener = onRefreshableListener;
	}
	
	@Override
	public void onClick(View widget){
		// Currently, support callback
		if (type == CALLBACK){
			onRefreshableListener.onInit();
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
	   super.updateDrawState(ds);
	   ds.setARGB(255, 0, 176, 240); // set text color
	   ds.setUnderlineText(false); // remove underline
	}
}
