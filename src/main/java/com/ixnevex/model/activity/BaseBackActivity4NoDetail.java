package com.ixnevex.model.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the screens: inflates the subclass's layout into mRootView and shows it.
 */
public abstract class BaseBackActivity4NoDetail extends Activity {
	protected final String TAG = getClass().getSimpleName();
	protected View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = getLayoutInflater().inflate(getLayoutResID(), null);
		setContentView(mRootView);
	}

	public abstract int getLayoutResID();

	public abstract void changedTheme(int main_bgcolor, int statusbar_bgcolor)
			throws Exception;
}
