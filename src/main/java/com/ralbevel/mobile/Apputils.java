/*
 * Static fields shared across the app, starting as zero or empty strings, plus a helper that joins
 * arrays with commas.
 */
package com.ralbevel.mobile;

import android.text.TextUtils;

public class Apputils {

	public static int pagepos;

	public static String RECHARGE_REQUEST_MOBILENO = "";
	public static String RECHARGE_REQUEST_PIN = "";

	/** Joins the items with ",", as callers split the result on ",". */
	public static String arrayToString(String[] items) {
		return TextUtils.join(",", items);
	}
}
