/*
 * Backs a list view with Subscribe objects, inflating subscribe_item for each row and handing the
 * Subscribe to initWithSubscribe. The list is either the caller's own list object, so changes made
 * on either side show in both, or a new empty ArrayList. The mutators edit it directly without
 * notifying the view.
 */
package com.rentevio.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentevio.ticket.R;
import com.rentevio.ticket.SubscribeItemView;
import com.rentevio.ticket.model.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends BaseAdapter {
	private Context context;
	private List<Subscribe> subscribeList = null;
	
	public SubscribeAdapter(Context context, List<Subscribe> subscribeList) {
		this.context = context;
		this.subscribeList = subscribeList;
	}
	public SubscribeAdapter(Context context) {
		this.context = context;
		this.subscribeList = new ArrayList<Subscribe>();
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return subscribeList.size();
	}

	public Subscribe getItem(int position) {
		return subscribeList.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeItemView itemView = (SubscribeItemView) LayoutInflater.from(
				context).inflate(R.layout.subscribe_item, null);
		Subscribe mSubscribe = subscribeList.get(position);
		itemView.initWithSubscribe(mSubscribe);
		return itemView;
	}
	
	public void add(Subscribe subscribe){
		subscribeList.add(subscribe);
	}
	/**
	 * Matches by Subscribe.equals, which compares ids only, and overwrites every matching slot
	 * with the given object. With no match the list is unchanged.
	 */
	public void replace(Subscribe subscribe){
		int counts = subscribeList.size();
		for(int i=0;i<counts;i++){
			if(subscribeList.get(i).equals(subscribe)){
				subscribeList.set(i, subscribe);
			}
		}
	}
	
	public Subscribe remove(int position){
		return subscribeList.remove(position);
	}
	
	public void clear(){
		subscribeList.clear();
	}
}
