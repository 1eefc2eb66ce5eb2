/*
 * List row that shows one Ticket. initWithTicket stores the Ticket as the view tag, sets the title
 * and the read marker, and fills the subtitle and source only when the Ticket has them. The child
 * views are bound in onFinishInflate, so the row must be inflated from a layout holding those ids
 * before any setter runs.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevio.ticket.model.Ticket;

public class TicketItemView extends RelativeLayout {
	/**
	 * Used to format the string resources in the setters.
	 */
	private Context context;
	private TextView train_item_title;
	private TextView train_item_sub_title;
	private TextView ticket_item_train_number;
	private TextView ticket_item_release_time;
	private TextView ticket_item_come_from;
	private TextView ticket_item_ticket_date;
	private ImageView unread_point;
	
	public TicketItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public TicketItemView(Context context) {
		super(context);
		this.context = context;
	}

	public TicketItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		train_item_title = (TextView)this.findViewById(R.id.train_item_title);
		train_item_sub_title = (TextView)this.findViewById(R.id.train_item_sub_title);
		ticket_item_train_number = (TextView)this.findViewById(R.id.ticket_item_train_number);
		ticket_item_release_time = (TextView)this.findViewById(R.id.ticket_item_release_time);
		ticket_item_come_from = (TextView)this.findViewById(R.id.ticket_item_come_from);
		ticket_item_ticket_date = (TextView)this.findViewById(R.id.ticket_item_ticket_date);
		unread_point = (ImageView)this.findViewById(R.id.unread_point);
	}
	
	public void setTitle(String title){
		train_item_title.setText(title);
	}
	
	/**
	 * Each optional setter also makes its view visible, so a view that is never set keeps whatever
	 * visibility the layout gives it.
	 */
	public void setSubTitle(String sub_title){
		train_item_sub_title.setText(sub_title);
		train_item_sub_title.setVisibility(View.VISIBLE);
	}
	
	public void setTrainNumber(String train_number){
		ticket_item_train_number.setText(context.getString(R.string.ticket_item_train_number, train_number));
		ticket_item_train_number.setVisibility(View.VISIBLE);
	}
	
	public void setReleaseTime(String release_time){
		ticket_item_release_time.setText(release_time);
		ticket_item_release_time.setVisibility(View.VISIBLE);
	}
	
	public void setComeFrom(String come_from){
		ticket_item_come_from.setText(context.getString(R.string.ticket_item_come_from, come_from));
		ticket_item_come_from.setVisibility(View.VISIBLE);
	}
	
	public void setTicketDate(String ticket_date){
		ticket_item_ticket_date.setText(context.getString(R.string.ticket_item_ticket_date, ticket_date));
		ticket_item_ticket_date.setVisibility(View.VISIBLE);
	}

	/**
	 * Read tickets hide the unread dot; a null Boolean here throws NullPointerException when
	 * unboxed.
	 */
	public void setReaded(Boolean readed) {
		if(readed){
			unread_point.setVisibility(View.GONE);
		}else{
			unread_point.setVisibility(View.VISIBLE);
		}	
	}

	public void initWithTicket(Ticket ticket) {
		setTag(ticket);
		setTitle(ticket.getTitle());
		String sub_title = ticket.getSubTitle();
		// Subtitle and source are skipped when null; train number, release time and ticket date
		// are not set here at all.
		if(sub_title != null)
			setSubTitle(sub_title);
		String come_from = ticket.getComeFrom();
		if(come_from != null)
			setComeFrom(come_from);
		setReaded(ticket.isReaded());
	}
}
