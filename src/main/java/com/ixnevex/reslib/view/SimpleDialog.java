/*
 * A dialog in loadingDialogStyle whose only content is a padded TextView, with its text set from a
 * string resource.
 */
package com.ixnevex.reslib.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixnevex.appfactory.R;

/**
 * The wait dialog: one line of text.
 */
public class SimpleDialog extends Dialog {
	private final TextView textView;

	public SimpleDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		textView = new TextView(context);
		// These values are pixels, not dp, so the padding looks smaller on denser screens.
		textView.setPadding(48, 48, 48, 48);
		setContentView(textView);
	}

	public void updateText(int resId) {
		textView.setText(resId);
	}
}
