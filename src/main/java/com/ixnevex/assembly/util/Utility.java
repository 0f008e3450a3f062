/*
 * Static helpers for finding views, checking a mobile number and showing a short toast.
 */
package com.ixnevex.assembly.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Utility {

	public static View findViewById(View parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * A mainland China mobile number: 11 digits, starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit, so "13800138000" passes, while "12345678901"
		// fails on its second digit and ten digits fail on length.
		return mobile.matches("1[3-9]\\d{9}");
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
