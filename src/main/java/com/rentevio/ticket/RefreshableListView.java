/*
 * Adds two triggers to a ListView, both calling an OnRefreshableListener: a tap on the footer
 * calls onGetMore, and a downward drag that starts and ends with the list at its top calls
 * onRefresh. Each trigger stays locked until the owner reports back, the footer through
 * onGetMoreComplete or onGetMoreFailed and the pull through onRefreshComplete or onRefreshFailed.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevio.ticket.util.OnRefreshableListener;

/**
 * A list with one "more" footer that asks its listener for the next page, and a pull down at the
 * top that asks it for a refresh.
 */
public class RefreshableListView extends ListView implements View.OnClickListener {
	private static final int PULL_DISTANCE = 80;

	private OnRefreshableListener onRefreshableListener;
	private TextView footer;
	private float downY = -1;
	private boolean refreshing;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText(R.string.more);
		footer.setPadding(0, 24, 0, 24);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setOnClickListener(this);
	}

	public void setOnRefreshableListener(OnRefreshableListener onRefreshableListener) {
		this.onRefreshableListener = onRefreshableListener;
	}

	public void addFooterView() {
		if (getFooterViewsCount() == 0) {
			addFooterView(footer);
		}
	}

	public void removeFooterView() {
		removeFooterView(footer);
	}

	@Override
	public void onClick(View v) {
		if (footer.isEnabled() && onRefreshableListener != null) {
			// Disabling the footer makes further taps do nothing until onGetMoreComplete
			// re-enables it, so one page is requested at a time.
			footer.setEnabled(false);
			footer.setText(R.string.loading);
			onRefreshableListener.onGetMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list counts as at its top when it is empty, or when position 0 is the first visible
		// row and that row is not scrolled above the edge.
		boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = atTop ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Example: down at Y 10 and up at Y 300 with the list at its top gives 290 > 80 and
			// calls onRefresh once; moves in between are not tracked, only the two ends.
			if (downY >= 0 && atTop && ev.getY() - downY > PULL_DISTANCE && !refreshing && onRefreshableListener != null) {
				refreshing = true;
				onRefreshableListener.onRefresh();
			}
			downY = -1;
		}
		// Every event still reaches ListView, so scrolling and item clicks work as usual.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public void onRefreshFailed(int resid) {
		refreshing = false;
		Toast.makeText(getContext(), resid, Toast.LENGTH_SHORT).show();
	}

	public void onGetMoreComplete() {
		footer.setEnabled(true);
		footer.setText(R.string.more);
	}

	public void onGetMoreFailed(int resid) {
		onGetMoreComplete();
		Toast.makeText(getContext(), resid, Toast.LENGTH_SHORT).show();
	}
}
