/*
 * Callback receiving a selected date as two strings, date and textDate.
 */
package com.zalrilio.compartemesaave.base;

public interface OnDateListener {
	
	public void onDateSelected(String date, String textDate);
	
}
