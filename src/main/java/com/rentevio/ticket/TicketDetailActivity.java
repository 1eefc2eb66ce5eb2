/*
 * Builds a WebView in code as the whole screen and loads the launching intent's "url" extra, so
 * each creation loads the page again.
 */
package com.rentevio.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the extra "url".
 */
public class TicketDetailActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
