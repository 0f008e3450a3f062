package com.ixnevex.appfactory.utils;

import com.ixnevex.model.interfaces.DataInvokeCallBack;
import com.ixnevex.model.news.BaseMessageReciver;

/**
 * Asks the server to send a captcha to a number; type "1" is for signing up.
 */
public class GetMobileCaptchaDataInvoker extends DataInvoker {

	public GetMobileCaptchaDataInvoker(DataInvokeCallBack<BaseMessageReciver> callBack) {
		super(callBack);
	}

	public void getMobileCaptcha(String mobile, String type) {
		post("captcha", "mobile", mobile, "type", type);
	}
}
