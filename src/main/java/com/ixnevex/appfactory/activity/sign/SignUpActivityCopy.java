/*
 * Runs a phone-number sign-up screen. The user types a phone number, requests an SMS captcha, then
 * submits the captcha, a letters-and-digits nickname and an 8 to 16 character password. Every edit
 * to the four fields passes through afterTextChanged, which decides whether the captcha and submit
 * buttons are enabled, and the click handlers repeat the length checks before anything is sent. A
 * captcha request starts a 60-second CountDown that relabels the button each second;
 * resetGetInvalidataBtn re-arms the button when the countdown ends or the request fails. A
 * successful sign-up saves the returned user meta, then either finishes at once or first asks
 * InteractDataPresenter for a "register" ambush detail, which arrives in showInteractData or
 * noInteract.
 */
package com.ixnevex.appfactory.activity.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnevex.appfactory.R;
import com.ixnevex.appfactory.model.TextWatcherImpl;
import com.ixnevex.appfactory.utils.GetMobileCaptchaDataInvoker;
import com.ixnevex.appfactory.utils.SignUpDataInvoker;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.util.Utility;
import com.ixnevex.assembly.views.EffButton;
import com.ixnevex.interactsdk.model.Ambush;
import com.ixnevex.interactsdk.model.AmbushDetail;
import com.ixnevex.interactsdk.presenter.InteractDataPresenter;
import com.ixnevex.interactsdk.ui.iview.InteractDataIView;
import com.ixnevex.model.activity.BaseBackActivity4NoDetail;
import com.ixnevex.model.interfaces.DataInvokeCallBack;
import com.ixnevex.model.news.BaseMessageReciver;
import com.ixnevex.model.user.UserInfo;
import com.ixnevex.newsmodule.utils.ToastUtil;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;
import com.ixnevex.reslib.view.SimpleDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivityCopy extends BaseBackActivity4NoDetail implements
		TextWatcher ,InteractDataIView{
	protected EditText phoneNum;
	protected EditText validatenum;
	protected EditText nickName;
	protected EditText password;
	protected EffButton getInvalidataNum;
	protected EffButton submitbtn;
	protected View phoneNumgap;
	protected View pswgap;
	protected View validataegap;
	protected View nicknamegap;
	/**
	 * One-minute countdown that ticks once a second; it is created with the activity, so the start
	 * and cancel calls below have an instance to use.
	 */
	protected CountDown countDownTimer=new CountDown(60 * 1000);
	protected TextView mPhoneError;
	protected TextView mValidateError;
	/**
	 * True from the moment a captcha is requested until resetGetInvalidataBtn runs; while it is
	 * set, afterTextChanged keeps the captcha button disabled even for an 11-character number.
	 */
	protected boolean invokeGetMobileCaptcha = false;
	/**
	 * 昵称输入错误时的提示
	 */
	protected TextView mNickNameError;
	/**
	 * 密码过短时的提示
	 */
	protected TextView mPassWordError;
	SimpleDialog progressDialog;
	ImageView showPswView;
	SignUpDataInvoker signUpDataInvoker;
	GetMobileCaptchaDataInvoker getMobileCaptchaDataInvoker;
	SignUpCallBack signUpCallBack;
	GetMobileCaptchaCallBack getMobileCaptchaCallBack;
	InteractDataPresenter interactDataPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initCallBack();
		// Bound after initView; the listeners below read these two views only when a delayed
		// runnable actually runs.
		scrollView = (ScrollView) Utility.findViewById(mRootView,R.id.scrollView);
		scrollContent = Utility.findViewById(mRootView,R.id.scrollContent);
		// 获得焦点时延迟滚动到底部
		OnFocusChangeListener onFocusChangeListener=new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					int delayMillis = 500 ;
					// After half a second, scrolls so the bottom of the content meets the bottom
					// of the viewport; the target y is content height minus viewport height, e.g.
					// 1800 - 1200 = 600. A shorter content gives a negative target, which
					// ScrollView clamps to zero.
					scrollView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, scrollContent.getMeasuredHeight()-scrollView.getHeight());
						}
					}, delayMillis);
				}
			}
		};
		phoneNum.setOnFocusChangeListener(onFocusChangeListener);
		nickName.setOnFocusChangeListener(onFocusChangeListener);
		password.setOnFocusChangeListener(onFocusChangeListener);
		validatenum.setOnFocusChangeListener(onFocusChangeListener);
		
		// Repeats the delayed scroll on a tap, which covers a field that already has focus and so
		// gets no focus change; the phone field gets only the focus listener.
		OnClickListener onClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delayMillis = 500 ;
				scrollView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, scrollContent.getMeasuredHeight()-scrollView.getHeight());
					}
				}, delayMillis);
			}
		};
		nickName.setOnClickListener(onClickListener);
		password.setOnClickListener(onClickListener);
		validatenum.setOnClickListener(onClickListener);
	}
	
	protected void initCallBack() {
		signUpCallBack = new SignUpCallBack();
		signUpDataInvoker = new SignUpDataInvoker(signUpCallBack);

		getMobileCaptchaCallBack = new GetMobileCaptchaCallBack();
		getMobileCaptchaDataInvoker = new GetMobileCaptchaDataInvoker(
				getMobileCaptchaCallBack);

		interactDataPresenter = new InteractDataPresenter(this, this);
	}

	protected void initView() {
		setTitle(R.string.signup);
		progressDialog = new SimpleDialog(SignUpActivityCopy.this);
		progressDialog.setCancelable(true);
		phoneNum = (EditText) Utility.findViewById(mRootView,R.id.phoneNum);
		password = (EditText) Utility.findViewById(mRootView,R.id.password);
		validatenum = (EditText) Utility.findViewById(mRootView,R.id.validatenum);
		nickName = (EditText) Utility.findViewById(mRootView,R.id.nickName);
		mPhoneError = (TextView) Utility.findViewById(mRootView,R.id.sign_phone_error);
		mValidateError = (TextView) Utility.findViewById(mRootView,R.id.sign_validate_error);
		mNickNameError = (TextView) Utility.findViewById(mRootView,R.id.sign_nikName_error);
		mPassWordError = (TextView) Utility.findViewById(mRootView,R.id.sign_password_error);
		// 昵称只允许字母和数字
		nickName.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;

			}
		} });
		// 显示密码按钮
		showPswView = (ImageView) Utility.findViewById(mRootView,R.id.showPswView);
		phoneNumgap = findViewById(R.id.phoneNumgap);
		pswgap = findViewById(R.id.pswgap);
		submitbtn = findViewById(R.id.submitbtn);
		validataegap = Utility.findViewById(mRootView,R.id.validataegap);
		getInvalidataNum = (EffButton) Utility.findViewById(mRootView,R.id.getInvalidataNum);

		// One drawable instance backs the normal and pressed states of both buttons, tinted with
		// the server-configured main color.
		int main_bgcolor = AppFactoryGlobalConfig.getAppServerConfigInfo(this)
				.getMainColor();
		Drawable drawable = getResources().getDrawable(
				R.drawable.submit_text_rectbg_enable);

		submitbtn.normalDrawable = drawable;
		submitbtn.pressDrawable = drawable;
		submitbtn.updateEffDrawable();
		submitbtn.setTint(main_bgcolor, main_bgcolor);


		getInvalidataNum.normalDrawable = drawable;
		getInvalidataNum.pressDrawable = drawable;
		submitbtn.getPaint().setFakeBoldText(true);
		getInvalidataNum.updateEffDrawable();
		getInvalidataNum.setTint(main_bgcolor, main_bgcolor);
		// 密码输入监听
		password.addTextChangedListener(new TextWatcherImpl());
		// 改变密码可见性
		showPswView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between the visible-password type and the masked text-password type,
				// and swaps the icon to match the current mode.
				if (password.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPswView.setImageResource(R.drawable.psw_right_icon);
				} else {
					showPswView.setImageResource(R.drawable.show_psw_eye);
					password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// 光标置于输入框尾部
				password.setSelection(password.getText().length());
			}
		});
		// Each of the four fields reports to afterTextChanged, so button state is recomputed after
		// every edit to any of them.
		phoneNum.addTextChangedListener(this);
		password.addTextChangedListener(this);
		validatenum.addTextChangedListener(this);
		nickName.addTextChangedListener(this);
		// 获取验证码按钮点击监听
		getInvalidataNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a number that Utility.isMobileNO accepts sends a request; otherwise a toast
				// appears and the timer is not started.
				if (Utility.isMobileNO(phoneNum.getText().toString()))
					invokeGetInvalidataNum();
				else {
					ToastUtil.show(SignUpActivityCopy.this, R.string.uninvalidata_phonenumber);
				}
			}
		});
		// 注册按钮点击监听
		submitbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean canSubmit = true;
				// The password must be 8 to 16 characters inclusive, the same range
				// afterTextChanged uses, so 7 or 17 characters show the length toast and stop
				// here. The nickname is checked only when the password passes, so each tap shows
				// at most one toast.
				if (password.getText().length() < 8
						|| password.getText().length() > 16) {
					canSubmit = false;
					ToastUtil.show(SignUpActivityCopy.this, R.string.psw_unenough_length);

				} else {
					String nickNameText = nickName.getText().toString();
					boolean nickNameValid;
					try {
						if (TextUtils.isEmpty(nickNameText)) {
							nickNameValid = false;
						} else if (nickNameText.getBytes("GBK").length < 4
								|| nickNameText.length() > 20) {
							nickNameValid = false;
						} else {
							nickNameValid = true;
						}
					} catch (Exception e) {
						nickNameValid = false;
					}

					if (!nickNameValid){
						canSubmit=false;
						ToastUtil.show(SignUpActivityCopy.this, R.string.nike_unenough_lenhth);
					}

				}
				if (canSubmit)
					submit();

			}
		});

	}
	/**
	 * 提交
	 */
	protected void submit() {
		// Shows the wait dialog and blocks further taps on submit until a callback makes it
		// clickable again; the platform string from resources is sent along with the four form
		// values.
		progressDialog.updateText(R.string.isregist_wait);
		progressDialog.show();
		submitbtn.setClickable(false);
		String platform = getResources().getString(
				R.string.platform_appfactory);
		signUpDataInvoker.signUp(platform, phoneNum.getText().toString(),
				validatenum.getText().toString(), nickName.getText().toString(),
				password.getText().toString(),this);
	}

	/**
	 * Handles the sign-up response. In success, result.state chooses between the accepted and the
	 * rejected branch; fault handles a call that returned no such result.
	 */
	class SignUpCallBack implements DataInvokeCallBack<BaseMessageReciver> {

		@Override
		public void success(BaseMessageReciver result) {
			Log.i("msg", "123456  ====" + result.message);
			submitbtn.setClickable(true);
			if (result.state) {
				// On acceptance, meta receives the rong_cloud token and the platform before
				// UserInfo.saveUserInfo stores it. In every branch, a "register" ambush sends
				// control to the presenter instead of finishing; without one the screen toasts
				// success, returns RESULT_OK and finishes.
				JSONObject data = result.orginData.optJSONObject("data");
				if (data != null) {
					JSONObject meta = data.optJSONObject("meta");
					putRongYunToken(data, meta);
					if (meta != null) {
						try {
							String platform = getResources().getString(
									R.string.platform_appfactory);
							meta.put("platform", platform);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UserInfo.saveUserInfo(meta, SignUpActivityCopy.this);
						Ambush ambush = havaAmbush();
						if (ambush != null) {
							interactDataPresenter.loadAmbushDetailData(ambush
									.getId());
						} else {
							ToastUtil.show(SignUpActivityCopy.this, R.string.regist_success);
							setResult(Activity.RESULT_OK);
							finish();
						}

					} else {
						if (havaAmbush() != null)
							interactDataPresenter
									.loadAmbushDetailData(havaAmbush().getId());
						else {
							ToastUtil.show(SignUpActivityCopy.this, R.string.regist_success);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				} else if (havaAmbush() != null)
					interactDataPresenter
							.loadAmbushDetailData(havaAmbush().getId());
				else {
					ToastUtil.show(SignUpActivityCopy.this, R.string.regist_success);
					setResult(Activity.RESULT_OK);
					finish();
				}

			}
			else {
				// On rejection, the server's error.description is shown when present, otherwise
				// the generic failure text, and all four fields are cleared so the user starts
				// over. Submit was already made clickable at the top of success for both outcomes.
				progressDialog.dismiss();
				JSONObject error = result.orginData.optJSONObject("error");
				String errorMessage = getString(R.string.regist_faield);
				if (error != null)
					errorMessage = error.optString("description",
							errorMessage);
				Utility.showToast(SignUpActivityCopy.this, errorMessage);
				phoneNum.setText("");
				password.setText("");
				validatenum.setText("");
				nickName.setText("");
			}
		}

		@Override
		public void fault(Object data) {
			// Writes the raw failure payload to mobile_reg_failed.txt under FileUtil.CACHE before
			// dismissing the dialog; the + "" turns a null payload into the text "null".
			FileUtil.saveTextFile(FileUtil.CACHE + "mobile_reg_failed.txt", data + "");
			progressDialog.dismiss();
			submitbtn.setClickable(true);
			ToastUtil.show(SignUpActivityCopy.this, R.string.regist_faield);
		}

	}

	/**
	 * Presenter answer when a register ambush detail has loaded; the detail goes back to the
	 * caller as the "ambushData" extra on the result intent.
	 */
	@Override
	public void showInteractData(AmbushDetail ambushDetail) {
		ToastUtil.show(SignUpActivityCopy.this, R.string.regist_success);
		getIntent().putExtra("ambushData", ambushDetail);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}
	@Override
	public void noInteract() {
		ToastUtil.show(SignUpActivityCopy.this, R.string.regist_success);
		setResult(Activity.RESULT_OK);
		finish();
	}
	/**
	 * 判断当前用户是否需要注册预埋
	 *
	 * @return 预埋详情对象
	 */
	protected final Ambush havaAmbush() {
		List<Ambush> ambushs = AppFactoryGlobalConfig
				.getAppServerConfigInfo(this).getMemberAmbush();
		if (ambushs != null && ambushs.size() != 0) {
			Iterator<Ambush> iterator = ambushs.iterator();
			while (iterator.hasNext()) {
				Ambush ambush = iterator.next();
				if ("register".equals(ambush.getType())) {
					return ambush;
				}
			}
		}
		return null;
	}

	/**
	 * Copies rong_cloud.token into meta as "rongyunToken"; it does nothing when rong_cloud, its
	 * token key or meta is missing.
	 */
	protected void putRongYunToken(JSONObject data, JSONObject meta) {
		JSONObject rong_cloud = data.optJSONObject("rong_cloud");
		if (rong_cloud != null && rong_cloud.has("token") && meta != null) {
			String token = rong_cloud.optString("token");
			try {
				meta.put("rongyunToken", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		// Cleanup runs after super.finish. It cancels the timer so onTick stops relabelling the
		// button, and destroys and drops the invokers, callbacks and presenter; the null checks
		// let this code run again after the fields are cleared.
		super.finish();
		if (countDownTimer != null)
			countDownTimer.cancel();

		if (signUpDataInvoker != null) {
			signUpDataInvoker.destory();
		}
		signUpDataInvoker = null;
		signUpCallBack = null;

		if (getMobileCaptchaDataInvoker != null) {
			getMobileCaptchaDataInvoker.destory();
		}
		getMobileCaptchaDataInvoker = null;
		getMobileCaptchaCallBack = null;
		if (interactDataPresenter != null) {
			interactDataPresenter.destory();
		}
		interactDataPresenter = null;
	}

	
	
	protected class CountDown extends CountDownTimer{

		public CountDown(long millisInFuture) {
			super(millisInFuture, 1000);
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, by integer division: 59,400 ms left gives 59, shown before the
			// reget text. onFinish below restores the button through resetGetInvalidataBtn.
			int leftsecond = (int) (millisUntilFinished / 1000);
			String reget=getResources().getString(R.string.reget);
			getInvalidataNum.setText(leftsecond+reget);
			getInvalidataNum.setDrawingCacheBackgroundColor(getResources().getColor(R.color.darkgrey));
		}

		@Override
		public void onFinish() {
			
			resetGetInvalidataBtn();
			
		}
		
	}
	
	/**
	 * Sets the waiting flag and makes the button unclickable before the network call, and starts
	 * the timer at once rather than on the server's reply. The second argument to getMobileCaptcha
	 * is the literal "1".
	 */
	protected void invokeGetInvalidataNum() {
		invokeGetMobileCaptcha = true;
		getInvalidataNum.setClickable(false);
		countDownTimer.start();
		
		progressDialog.updateText(R.string.isgetinvalidatanum_wait);
		progressDialog.show();
		getMobileCaptchaDataInvoker.getMobileCaptcha(phoneNum.getText()
				.toString(), "1");

	}

	/**
	 * When the captcha request is rejected or fails, the countdown is cancelled and the button
	 * reset at once, so the user can retry without waiting out the minute; on acceptance the timer
	 * keeps running.
	 */
	class GetMobileCaptchaCallBack implements
			DataInvokeCallBack<BaseMessageReciver> {

		@Override
		public void success(BaseMessageReciver result) {
			progressDialog.dismiss();
			if (result.state) {
				ToastUtil.show(SignUpActivityCopy.this, R.string.getinvalidatanum_success);

			} else {
				JSONObject error = result.orginData.optJSONObject("error");
				String errorTips = getString(R.string.getinvalidatanum_failed);
				if (error != null)
					errorTips = error.optString("description", errorTips);
				Utility.showToast(SignUpActivityCopy.this, errorTips);
				countDownTimer.cancel();
				resetGetInvalidataBtn();
				// Logs the full response body for a rejected captcha request under the activity's
				// TAG.
				Log.d(TAG, result.orginData.toString());
			}

		}

		@Override
		public void fault(Object data) {
			progressDialog.dismiss();
			ToastUtil.show(SignUpActivityCopy.this, R.string.getinvalidatanum_failed);
			countDownTimer.cancel();

			resetGetInvalidataBtn();
		}

	}

	/**
	 * Empty, so theme changes are ignored and both buttons keep the tint set in initView.
	 */
	@Override
	public void changedTheme(int main_bgcolor, int statusbar_bgcolor)
			throws Exception {

	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_signup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// The captcha button is enabled only for exactly 11 characters with no request pending, so
		// 10 digits, or 11 while waiting, leave it disabled. Submit needs all four fields
		// non-empty and a password of 8 to 16 characters.
		if (phoneNum.getText().length() == 11 && !invokeGetMobileCaptcha)
			getInvalidataNum.setEnabled(true);
		else
			getInvalidataNum.setEnabled(false);

		if (phoneNum.getText()
				.length() > 0
				&& password.getText().length() >= 8
				&& password.getText().length() <= 16
				&& validatenum.getText().length() > 0
				&& nickName
						.getText().length() > 0)
			submitbtn.setEnabled(true);
		else
			submitbtn.setEnabled(false);
	}

	/**
	 * Restores the label, clears the waiting flag and makes the button clickable again. It enables
	 * the button for any non-empty phone field, but the next edit reapplies the 11-character rule
	 * in afterTextChanged.
	 */
	protected void resetGetInvalidataBtn() {
		getInvalidataNum.setText(R.string.getvalidatenum);
		invokeGetMobileCaptcha = false;
		if (phoneNum.getText().length() > 0)
			getInvalidataNum.setEnabled(true);
		getInvalidataNum.setClickable(true);
	}

	/**
	 * True for characters in the listed CJK ideograph blocks and also in general punctuation, CJK
	 * symbols and punctuation, and the halfwidth and fullwidth forms block, so a fullwidth comma
	 * also counts.
	 */
	public boolean isChinese(char a) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(a);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	/**
	 * Bound in onCreate and read by the delayed scroll runnables.
	 */
	ScrollView scrollView;
	View scrollContent;

	/**
	 * 未注册时的提醒window
	 */
	protected void showNoticePopupWindow() {
		// Builds a modal notice from login_notice. Outside taps don't close it, cancel only
		// dismisses it, and OK dismisses it, opens LoginActivity and finishes this screen.
		View noticeView = View.inflate(this, R.layout.login_notice, null);
		TextView mNoticeOk = noticeView
				.findViewById(R.id.signUpNoticeOk);
		TextView mNoticeCancel = noticeView
				.findViewById(R.id.signUpNoticeCancel);
		final Dialog dialog = new Dialog(this, R.style.loadingDialogStyle);
		dialog.setCanceledOnTouchOutside(false);// 点击是否销毁dialog
		dialog.setContentView(noticeView);
		mNoticeCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
		mNoticeOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				Intent intent = new Intent(SignUpActivityCopy.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		dialog.show();
	}

}
