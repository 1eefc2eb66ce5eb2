/*
 * Switches this layout between a loading state and an error state by finding progress_bar,
 * progress_text and progress_tips on each call, so their layout must already be inflated inside
 * it.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Root of xoa_progress: a spinner while loading, or an error message with a tips line whose
 * clickable spans work.
 */
public class ProgressView extends LinearLayout {

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingStatus() {
		setVisibility(View.VISIBLE);
		findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.progress_text)).setText(R.string.loading);
		// Hides any retry line left from an earlier error.
		findViewById(R.id.progress_tips).setVisibility(View.GONE);
	}

	public void setErrorStatus(int resid) {
		setVisibility(View.VISIBLE);
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		((TextView) findViewById(R.id.progress_text)).setText(resid);
	}

	public void setTipsText(CharSequence text) {
		TextView tips = (TextView) findViewById(R.id.progress_tips);
		tips.setText(text);
		// Without LinkMovementMethod the spans in text would show but not react to taps.
		tips.setMovementMethod(LinkMovementMethod.getInstance());
		tips.setVisibility(View.VISIBLE);
	}
}
