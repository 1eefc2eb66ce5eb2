/*
 * Wraps a given adapter in a ListView built in code and turns each row tap into onSelected with
 * the row position and the object given at construction, so one listener can tell several such
 * lists apart by that object.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Shows the adapter's rows; a tap hands the row's position and the given object to the listener.
 */
public class SelectionView extends ListView implements AdapterView.OnItemClickListener {

	public interface OnSelectedListener {
		public void onSelected(int position, Object obj);
	}

	private Object obj;
	private OnSelectedListener onSelectedListener;

	public SelectionView(Context context, ListAdapter adapter, Object obj) {
		super(context);
		this.obj = obj;
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onSelectedListener != null) {
			// With no listener set, a tap does nothing.
			onSelectedListener.onSelected(position, obj);
		}
	}
}
