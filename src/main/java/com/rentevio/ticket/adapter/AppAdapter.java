/*
 * Supplies a list view with one row per Application held in an XoaList, inflating a fresh
 * xoa_app_item view for each row and filling it through initWithApp. Callers change rows through
 * the mutators or swap in a whole list. None of these notify the view, so the caller must trigger
 * the refresh.
 */
package com.rentevio.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentevio.ticket.AppItemView;
import com.rentevio.ticket.R;
import com.rentevio.xoa.model.Application;
import com.rentevio.xoa.model.XoaList;

import java.util.List;

public class AppAdapter extends BaseAdapter{
	private Context context;
	private XoaList<Application> appList;
	
	public AppAdapter(Context context){
		this.context = context;
		appList = new XoaList<Application>(0,0);
	}
	
	/**
	 * Row ids are positions, so a row's id shifts when an earlier row is removed.
	 */
	public final long getItemId(int position) {
		return position;
	}
	
	public int getCount() {
		return appList.size();
	}

	public Object getItem(int position) {
		return appList.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemView appView = (AppItemView) LayoutInflater.from(context).inflate(R.layout.xoa_app_item, null);
		Application app = appList.get(position);
		appView.initWithApp(app);
		return appView;
	}

	public XoaList<Application> getAppList() {
		return appList;
	}

	public void setAppList(XoaList<Application> appList) {
		this.appList = appList;
	}
	
	/**
	 * Inserts at the current size, so the new items land after the existing ones in their given
	 * order.
	 */
	public void append(List<Application> appList){
		this.appList.addAll(this.appList.size(), appList);
	}
	
	public void add(Application app){
		appList.add(app);
	}
	public Application remove(int position){
		return appList.remove(position);
	}
	
	public void clear(){
		appList.clear();
	}


}
