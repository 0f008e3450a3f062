package com.ixnevex.appfactory;

import android.app.Application;

import com.ixnevex.appfactory.utils.DataInvoker;
import com.ixnevex.assembly.util.FileUtil;

/**
 * Sets the app-wide paths when the app starts: the cache folder and the server's URL.
 */
public class AppFactoryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FileUtil.CACHE = getCacheDir().getPath() + "/";
		DataInvoker.SERVER_URL = getString(R.string.server_url);
	}
}
