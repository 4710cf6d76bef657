/*
 * A TimePicker that, only on SDK levels below 16, takes over the AM/PM button's click handling.
 * The new handler flips the label and moves the current hour into the matching half of the day.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

/**
 * A cross-version time picker.
 */
public class CoziTimePicker extends TimePicker {
	
	/**
	 * Compared against Build.VERSION.SDK_INT in each constructor; only devices below this level
	 * get the replacement handler.
	 */
	public static final int JELLY_BEAN_VERSION_CODE = 16;
	
	public CoziTimePicker(Context context) {
		super(context);
		
		if (Build.VERSION.SDK_INT < JELLY_BEAN_VERSION_CODE)
			setAmPm();
	}
	
	
	public CoziTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (Build.VERSION.SDK_INT < JELLY_BEAN_VERSION_CODE)
			setAmPm();
	}
	

	public CoziTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (Build.VERSION.SDK_INT < JELLY_BEAN_VERSION_CODE)
			setAmPm();
	}

	/**
	 * Replaces the click handling of the AM/PM button so that toggling it
	 * switches the label and shifts the current hour by 12.
	 */
	private void setAmPm() {
		// Expects the picker's first child to be a ViewGroup with the AM/PM control at index 2;
		// the instanceof check leaves the picker untouched when that child isn't a Button.
		View amPmView = ((ViewGroup) this.getChildAt(0)).getChildAt(2);

		if(amPmView instanceof Button) {
			amPmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
					Button button = (Button) v;
					// Any label other than exactly "AM" takes the else branch. For example, hour 9
					// showing AM becomes PM with hour 21, and hour 21 showing PM becomes AM with
					// hour 9.
					if (button.getText().equals("AM")) {
						button.setText("PM");
						// The hour only shifts when it is on the wrong side of noon, so a tap
						// never pushes it outside 0–23.
						if(getCurrentHour() < 12) {
							setCurrentHour(getCurrentHour() + 12);
						}
					} else {
						button.setText("AM");
						if(getCurrentHour() >= 12) {
							setCurrentHour(getCurrentHour() - 12);
						}
					}
				}
			});
		}
	}

}
