/*
 * Full-screen light-themed dialog that hosts one AppsContainer: it sets the layout and title,
 * starts the public-apps load if the list is still empty, then adds the container to
 * main_container.
 */
package com.rentevio.ticket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

public class AppCenterDialog extends Dialog {
	private final static String TAG = "xoa.plugin.AppCenterDialog";
	private Context context;
	
	public AppCenterDialog(Context context) {
		super(context, android.R.style.Theme_Light);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		setContentView(R.layout.xoa_app_center_view);
		setTitle(R.string.app_center);
		AppsContainer container = new AppsContainer(context);
		// The one-argument AppsContainer constructor has already run init, so listView and its
		// adapter exist here.
		if(container.getListView().getAdapter().isEmpty()){
			Log.i(TAG, "showPublicApps.");
			container.showPublicApps();
		}
		LinearLayout main_container = (LinearLayout) findViewById(R.id.main_container);
	    main_container.addView(container);
	}
}
