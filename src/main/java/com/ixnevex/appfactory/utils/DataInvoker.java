package com.ixnevex.appfactory.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixnevex.model.interfaces.DataInvokeCallBack;
import com.ixnevex.model.news.BaseMessageReciver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * One call to the app's server: an HTTP POST of form fields off the main thread, whose JSON answer
 * reaches the callback on the main thread (success), or whose failure does (fault).
 */
public class DataInvoker {
	/**
	 * The server's base URL, ending in /; set when the app starts.
	 */
	public static String SERVER_URL;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DataInvokeCallBack<BaseMessageReciver> callBack;

	public DataInvoker(DataInvokeCallBack<BaseMessageReciver> callBack) {
		this.callBack = callBack;
	}

	/**
	 * Posts the fields, given as name, value, name, value, ... to SERVER_URL + path.
	 */
	public void post(final String path, final String... fields) {
		new Thread() {
			@Override
			public void run() {
				Object result;
				try {
					StringBuilder form = new StringBuilder();
					for (int i = 0; i < fields.length; i += 2) {
						form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
								.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(
							SERVER_URL + path).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					try (InputStream in = connection.getInputStream()) {
						result = new BaseMessageReciver(new JSONObject(new Scanner(
								in, "UTF-8").useDelimiter("\\A").next()));
					}
				} catch (Exception e) {
					result = e;
				}
				final Object answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null)
							return;
						if (answer instanceof BaseMessageReciver)
							callBack.success((BaseMessageReciver) answer);
						else
							callBack.fault(answer);
					}
				});
			}
		}.start();
	}

	/**
	 * No callback is made after this.
	 */
	public void destory() {
		callBack = null;
	}
}
