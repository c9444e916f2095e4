/*
 * Shows a date as six two-digit fields: year within the century, month, day, hour, minute and
 * second. onCreateView inflates the layout once and caches the root view and its six text views,
 * so setDate only works after the first onCreateView call has bound them. Later calls return the
 * same cached view after detaching it from its former parent.
 */
package com.lanravio.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.R;

import java.util.Calendar;
import java.util.Date;

public class TimeboardFragment extends Fragment {

	private TextView yearTextView;
	private TextView monthTextView;
	private TextView dayTextView;
	private TextView hourTextView;
	private TextView minuteTextView;
	private TextView secondTextView;
	/**
	 * Pads to at least two digits, so 7 becomes "07"; values of 100 or more print in full.
	 */
	private String format(int val) {
		return String.format("%02d", val);
	}
	public void setDate(Date date)
	{
		// Calendar.getInstance uses the default time zone, so the fields show local time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Shows only the year within the century: 2024 minus 2000 gives "24".
		yearTextView.setText(format(calendar.get(Calendar.YEAR)-2000));
		// Calendar.MONTH is zero-based, so January (0) is shown as "01".
		monthTextView.setText(format(calendar.get(Calendar.MONTH)+1));
		dayTextView.setText(format(calendar.get(Calendar.DAY_OF_MONTH)));
		hourTextView.setText(format(calendar.get(Calendar.HOUR_OF_DAY)));
		minuteTextView.setText(format(calendar.get(Calendar.MINUTE)));
		secondTextView.setText(format(calendar.get(Calendar.SECOND)));
	}
	
	/**
	 * Kept across view recreation so the six text views stay bound to the view that is returned.
	 */
	View rootView = null ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_timeboard, container, false);
			
			yearTextView = (TextView)rootView.findViewById(R.id.year_text);
			monthTextView = (TextView)rootView.findViewById(R.id.month_text);
			dayTextView = (TextView)rootView.findViewById(R.id.day_text);
			hourTextView = (TextView)rootView.findViewById(R.id.hour_text);
			minuteTextView = (TextView)rootView.findViewById(R.id.minute_text);
			secondTextView = (TextView)rootView.findViewById(R.id.second_text);
		} else {
			// The cached view is reused, so detach it from its old parent first
			ViewGroup parent = (ViewGroup)rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	
}
