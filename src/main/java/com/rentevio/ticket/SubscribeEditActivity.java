/*
 * Lets the user create or edit a Subscribe through two text fields for the from and to places, a
 * spinner of the next 20 dates and a spinner of interval labels. onCreate fills both spinners and,
 * when the launching intent carries a "subscribe" parcelable, preloads its values; onItemSelected
 * keeps the chosen date and interval label in fields. The finish button validates both fields,
 * copies the choices into the Subscribe and finishes with RESULT_OK, while the back key finishes
 * with RESULT_CANCELED. finish() hands the Subscribe back in the result intent under "subscribe"
 * whenever one exists.
 */
package com.rentevio.ticket;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rentevio.ticket.model.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SubscribeEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
	/**
	 * The object being edited; stays null for a new entry until onClick creates it.
	 */
	private Subscribe subscribe;
	private EditText from_entry;
	private EditText to_entry;
	/**
	 * Interval labels from R.array.interval_str, in the same order as the interval spinner.
	 */
	private String[] timeArray;
	private String[] dateArray;
	/**
	 * Maps each interval label to its number from R.array.interval, so onClick can turn the
	 * selected label back into an int.
	 */
	private Bundle intervalBundle;
	/**
	 * Set only by onItemSelected; onClick stores whatever these hold.
	 */
	private String selected_date;
	private String selected_timeinterval;
	/**
	 * Result passed to setResult in finish(); onKeyDown and onClick set it just before they call
	 * finish().
	 */
	private int result_code;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_edit_view);
        
        Button finish_btn = (Button)findViewById(R.id.finish_btn);
        finish_btn.setOnClickListener(this);
        
        from_entry = (EditText)findViewById(R.id.from_entry);
        from_entry.setOnFocusChangeListener(this);
        
        to_entry = (EditText)findViewById(R.id.to_entry);
        to_entry.setOnFocusChangeListener(this);
        
        Spinner date_spinner = (Spinner) findViewById(R.id.date_spinner);
		ArrayAdapter<String> date_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item);
		date_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		dateArray = getDateArray();
		for(int i=0; i < dateArray.length ; i++){
			date_adapter.add(dateArray[i]);
		}
		date_spinner.setAdapter(date_adapter);
		date_spinner.setOnItemSelectedListener(this);
		
		Spinner timeinterval_spinner = (Spinner) findViewById(R.id.timeinterval_spinner);
		ArrayAdapter<String> timeinterval_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item);
        timeinterval_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        Resources res = getResources();
        timeArray = res.getStringArray(R.array.interval_str);
        // The two arrays are paired by index, so interval must have at least as many entries as
        // interval_str.
        int[] intervalArray = res.getIntArray(R.array.interval);
        intervalBundle = new Bundle();
        
		for(int i=0; i < timeArray.length ; i++){
			timeinterval_adapter.add(timeArray[i]);
			intervalBundle.putInt(timeArray[i], intervalArray[i]);
		}
		timeinterval_spinner.setAdapter(timeinterval_adapter);
		// The default interval is the entry at index 3; a preloaded Subscribe overrides it below.
		timeinterval_spinner.setSelection(3);
		timeinterval_spinner.setOnItemSelectedListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	subscribe = bundle.getParcelable("subscribe");
     		if(subscribe != null){
     			from_entry.setText(subscribe.getFrom());
     			to_entry.setText(subscribe.getTo());
     			
     			int i;
     			// Scans from the end and breaks on the first match, leaving i at the index of the
     			// date string equal to the stored one.
     			for(i = dateArray.length - 1; i >= 0; i--){
     				if(dateArray[i].equals(subscribe.getDate()))
     					break;
     			}
     			date_spinner.setSelection(i);
     			
     			
     			// Same search on the numeric intervals; the index found also selects the matching
     			// label, since labels and numbers share positions.
     			for(i = intervalArray.length - 1; i >= 0; i--){
     				if(intervalArray[i] == subscribe.getInterval())
     					break;
     			}
     			timeinterval_spinner.setSelection(i);
     		}
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed here so the result code becomes RESULT_CANCELED before finishing;
		// returning true skips the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			result_code = Activity.RESULT_CANCELED; 
			finish();
		} else {
		    result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void finish() {
		// With no Subscribe, no result is set and the caller gets RESULT_CANCELED with no data.
		if(subscribe != null){
			Intent backIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("subscribe", subscribe);
			backIntent.putExtras(bundle);
			setResult(result_code,backIntent);
		}
		super.finish();
	}
	@Override
	public void onClick(View v) {
		String from = from_entry.getText().toString();
		// Both fields are checked so each empty one shows its own error; the Subscribe is written
		// only when both are non-empty.
		if(from.length() == 0)
			from_entry.setError(getString(R.string.from_error));
		String to = to_entry.getText().toString();
		if(to.length() == 0)
			to_entry.setError(getString(R.string.to_error));
		else if(from.length() > 0){
			if(subscribe == null)
				subscribe = new Subscribe();
			subscribe.setDate(selected_date);
			subscribe.setFrom(from);
			subscribe.setTo(to);
			subscribe.setInterval(intervalBundle.getInt(selected_timeinterval));
			// Saving always re-enables the entry and clears its expired flag.
			subscribe.setEnable(true);
			subscribe.setExpire(false);
			result_code = Activity.RESULT_OK; 
			finish();
		}
	}
	private String[] getDateArray(){
		// Twenty consecutive days starting today: index 0 is today, index 1 is tomorrow, index 19
		// is 19 days ahead; Calendar.add carries over month and year ends.
		String[] dateArray = new String[20];
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for(int i = 0; i < dateArray.length; i++){
			if(i > 0)
				calendar.add(Calendar.DATE, 1);
			dateArray[i] = sdf.format(calendar.getTime());
		}
		return dateArray;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner spinner = (Spinner)parent;
		if(spinner.getId() == R.id.date_spinner){
			selected_date = dateArray[position];
		}
		else if(spinner.getId() == R.id.timeinterval_spinner){
			selected_timeinterval = timeArray[position];
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText)v;
		// Validation runs only when a field loses focus, so an empty field is flagged as soon as
		// the user leaves it.
		if(hasFocus)
			return;
		if(editText.getText().length() == 0){
			if(v.getId() == R.id.from_entry)
				editText.setError(getString(R.string.from_error));
			else if(v.getId() == R.id.to_entry)
				editText.setError(getString(R.string.to_error));
		}
	}
}
