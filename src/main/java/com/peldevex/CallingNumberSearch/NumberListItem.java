/*
 * Holds one history row: its date text and its number.
 */
package com.peldevex.CallingNumberSearch;

public class NumberListItem{	
	public String date;
	public String num;
}
