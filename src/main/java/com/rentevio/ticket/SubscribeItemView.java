/*
 * List row that shows one Subscribe: initWithSubscribe stores the Subscribe as the view tag and
 * fills the date, route, interval, unread badge and disabled marker. Child views are looked up in
 * onFinishInflate, so the view must come from a layout containing those ids before any setter is
 * called.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevio.ticket.model.Subscribe;

public class SubscribeItemView extends RelativeLayout {

	/**
	 * Kept to format the string resources used by the setters.
	 */
	private Context context;
	private TextView subscribe_item_date;
	private TextView subscribe_item_location;
	private TextView subscribe_item_time_interval;
	private ImageView disable_tag;
	private TextView unread_count;

	public SubscribeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SubscribeItemView(Context context) {
		super(context);
		this.context = context;
	}

	public SubscribeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		subscribe_item_date = (TextView) this.findViewById(R.id.subscribe_item_date);
		subscribe_item_location = (TextView) this.findViewById(R.id.subscribe_item_location);
		subscribe_item_time_interval = (TextView) this.findViewById(R.id.subscribe_item_time_interval);
		disable_tag = (ImageView) this.findViewById(R.id.disable_tag);
		unread_count = (TextView) this.findViewById(R.id.unread_count);
	}

	public void setDate(String date){
		subscribe_item_date.setText(context.getString(R.string.subscribe_item_date, date));
	}
	
	public void setLocation(String from, String to){
		subscribe_item_location.setText(context.getString(R.string.subscribe_item_location, from, to));
	}
	
	public void setInterval(int interval){
		subscribe_item_time_interval.setText(context.getString(R.string.subscribe_item_time_interval, interval));
	}
	
	/**
	 * A disabled entry shows the disabled marker and also hides the unread badge, overriding
	 * setUnreadCount.
	 */
	public void setDisableTagVisibility(boolean isEnable){
		if(isEnable)
			disable_tag.setVisibility(View.GONE);
		else{
			disable_tag.setVisibility(View.VISIBLE);
			unread_count.setVisibility(View.GONE);
		}
	}
	
	public void setUnreadCount(int count){
		// Zero or negative counts hide the badge; a count of 3 shows the text "3".
		if(count > 0){
			unread_count.setText(count+"");
			unread_count.setVisibility(View.VISIBLE);
		}
		else{
			unread_count.setVisibility(View.GONE);
		}
	}

	public void initWithSubscribe(Subscribe subscribe) {
		setTag(subscribe);
		setDate(subscribe.getDate());
		setLocation(subscribe.getFrom(), subscribe.getTo());
		setInterval(subscribe.getInterval());
		// The unread count is applied before the enabled state so that, for a disabled entry with
		// 3 unread, the badge ends up hidden.
		setUnreadCount(subscribe.getUnreadCount());
		setDisableTagVisibility(subscribe.isEnable());
	}
}
