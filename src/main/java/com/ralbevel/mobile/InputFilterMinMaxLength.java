/*
 * Limits an edit field's length by passing only the maximum to Android's LengthFilter, which
 * truncates longer input.
 */
package com.ralbevel.mobile;

import android.text.InputFilter;

/**
 * Keeps a field's text within max characters. The minimum cannot be kept
 * while the user types; the dialogs check it when OK is pressed.
 */
public class InputFilterMinMaxLength extends InputFilter.LengthFilter {

	public InputFilterMinMaxLength(int min, int max) {
		super(max);
	}
}
