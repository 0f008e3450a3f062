package com.ixnevex.appfactory.utils;

import android.content.Context;

import com.ixnevex.model.interfaces.DataInvokeCallBack;
import com.ixnevex.model.news.BaseMessageReciver;

/**
 * Signs a member up on the server with the captcha sent to the number.
 */
public class SignUpDataInvoker extends DataInvoker {

	public SignUpDataInvoker(DataInvokeCallBack<BaseMessageReciver> callBack) {
		super(callBack);
	}

	public void signUp(String platform, String mobile, String captcha,
			String nickname, String password, Context context) {
		post("register", "platform", platform, "mobile", mobile, "captcha",
				captcha, "nickname", nickname, "password", password);
	}
}
