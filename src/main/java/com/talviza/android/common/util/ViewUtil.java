/*
 * Returns a view's text, or def when the view is null, its text is empty, or its text is the
 * literal "null".
 */
package com.talviza.android.common.util;

import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {

	public static String getText(EditText editText, String def) {
		return editText != null && editText.getText().toString().equals("") == false && editText.getText().toString().equals("null") == false ? editText.getText().toString() : def;
	}

	public static String getText(TextView editText, String def) {
		return editText != null && editText.getText().toString().equals("") == false && editText.getText().toString().equals("null") == false ? editText.getText().toString() : def;
	}

}
