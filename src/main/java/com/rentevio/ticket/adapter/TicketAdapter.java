/*
 * Backs a list view with Ticket objects held in the adapter's own ArrayList, inflating
 * ticket_list_item per row and filling it via initWithTicket. Callers add, prepend, replace or
 * remove tickets and then refresh the view themselves.
 */
package com.rentevio.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentevio.ticket.R;
import com.rentevio.ticket.TicketItemView;
import com.rentevio.ticket.model.Ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

	private Context context;
	private List<Ticket> ticketList = null;

	public TicketAdapter(Context context) {
		this.context = context;
		this.ticketList = new ArrayList<Ticket>();
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return ticketList.size();
	}

	public Ticket getItem(int position) {
		return ticketList.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TicketItemView itemView = (TicketItemView) LayoutInflater.from(
				context).inflate(R.layout.ticket_list_item, null);
		Ticket mt = ticketList.get(position);
		itemView.initWithTicket(mt);
		return itemView;
	}
	
	public void add(Ticket ticket){
		ticketList.add(ticket);
	}
	/**
	 * Prepends the batch and keeps its order: adding [a, b] to [c] gives [a, b, c].
	 */
	public void addAll(List<Ticket> ticketList){
		this.ticketList.addAll(0, ticketList);
	}
	/**
	 * Overwrites every element that equals the given ticket. Nothing is added when none matches.
	 */
	public void replace(Ticket ticket){
		int counts = ticketList.size();
		for(int i=0;i<counts;i++){
			if(ticketList.get(i).equals(ticket)){
				ticketList.set(i, ticket);
			}
		}
	}
	
	public Ticket remove(int position){
		return ticketList.remove(position);
	}
	
	public void clear(){
		ticketList.clear();
	}
}
