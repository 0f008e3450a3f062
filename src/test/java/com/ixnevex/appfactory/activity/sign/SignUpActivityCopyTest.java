/*
 * Robolectric tests of the sign-up screen, started the way the launcher starts it. Tests that need
 * the server run StandInServer.java as a separate Java process and read its output, where it
 * prints each SMS code; @After kills that process. Server replies are made on a background thread
 * and then posted to the main looper, so await polls by idling the looper between short sleeps.
 * Tests that start no server expect the connection to fail.
 */
package com.ixnevex.appfactory.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputType;

import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.views.EffButton;
import com.ixnevex.interactsdk.model.AmbushDetail;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen as the launcher starts it, with the stand-in server run as the README says. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityCopyTest {
	/**
	 * The server process of the running test, or null when the test started none.
	 */
	private Process standIn;
	/**
	 * The process's merged stdout and stderr: first its listening line, then one SMS line for each
	 * code it makes.
	 */
	private BufferedReader standInOutput;

	@After
	public void stopStandIn() throws Exception {
		// Waiting for exit ensures the process is gone before the next test starts its own.
		if (standIn != null) {
			standIn.destroy();
			standIn.waitFor();
		}
	}

	@Test
	public void opensTitledWithButtonsTintedInMainColour() {
		SignUpActivityCopy activity = start();
		assertEquals(activity.getString(R.string.signup), activity.getTitle().toString());
		// The expected colour comes from the same raw config the app ships with, so the test
		// follows any change to main_color.
		int mainColor = AppFactoryGlobalConfig.getAppServerConfigInfo(activity).getMainColor();
		for (EffButton button : new EffButton[] { activity.submitbtn, activity.getInvalidataNum }) {
			// getDefaultColor gives the colour of the empty state set, which is the normalColor
			// slot when the tint comes from EffButton.setTint.
			assertEquals(mainColor, button.getBackgroundTintList().getDefaultColor());
			// getCurrent is the drawable for the button's present, unpressed state, and its
			// resource id shows which drawable the screen chose.
			assertEquals(R.drawable.submit_text_rectbg_enable,
					shadowOf(button.getBackground().getCurrent()).getCreatedFromResId());
		}
	}

	@Test
	public void fieldRulesEnableTheButtons() {
		SignUpActivityCopy activity = start();
		// Ten digits leave the captcha button disabled, and eleven valid digits enable it.
		activity.phoneNum.setText("1380013800");
		assertFalse(activity.getInvalidataNum.isEnabled());
		activity.phoneNum.setText("13800138000");
		assertTrue(activity.getInvalidataNum.isEnabled());
		activity.validatenum.setText("123456");
		activity.nickName.setText("tester");
		// With every other field filled, seven characters keep submit disabled and eight enable
		// it, so eight is the shortest password the screen accepts.
		activity.password.setText("1234567");
		assertFalse(activity.submitbtn.isEnabled());
		activity.password.setText("12345678");
		assertTrue(activity.submitbtn.isEnabled());
		// While a captcha request is marked as pending, even a valid new number leaves the captcha
		// button disabled.
		activity.invokeGetMobileCaptcha = true;
		activity.phoneNum.setText("13800138001");
		assertFalse(activity.getInvalidataNum.isEnabled());
	}

	@Test
	public void nicknameDropsAnInsertionWithANonLetter() {
		SignUpActivityCopy activity = start();
		activity.nickName.setText("ab");
		// The whole insertion is dropped, not only its underscore; "中1" below is kept, so Chinese
		// characters and digits pass the filter.
		activity.nickName.append("c_d");
		assertEquals("ab", activity.nickName.getText().toString());
		activity.nickName.append("中1");
		assertEquals("ab中1", activity.nickName.getText().toString());
	}

	@Test
	public void eyeTogglesThePasswordAndItsIcon() {
		SignUpActivityCopy activity = start();
		// Eight characters, so 8, the end of the text, is where the cursor must be after both
		// toggles.
		activity.password.setText("secret12");
		activity.showPswView.performClick();
		// The first click shows the text and sets the psw_right_icon image; the second brings back
		// the masked type and the eye icon.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, activity.password.getInputType());
		assertEquals(R.drawable.psw_right_icon, shadowOf(activity.showPswView.getDrawable()).getCreatedFromResId());
		activity.showPswView.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.password.getInputType());
		assertEquals(R.drawable.show_psw_eye, shadowOf(activity.showPswView.getDrawable()).getCreatedFromResId());
		assertEquals(8, activity.password.getSelectionStart());
	}

	@Test
	public void focusOrTapScrollsTheFormToItsBottom() {
		SignUpActivityCopy activity = start();
		// The farthest the form can scroll is the content height minus the visible height; it must
		// be positive, or a check that the view ends at 0 would pass with no scroll at all.
		int bottom = activity.scrollContent.getMeasuredHeight() - activity.scrollView.getHeight();
		assertTrue(bottom > 0);
		activity.scrollView.scrollTo(0, 0);
		activity.nickName.requestFocus();
		// Advancing the main looper by a second runs any posted or delayed scroll that the focus
		// change set off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.scrollView.computeScroll(); // a drawn frame takes the smooth scroll's position
		assertEquals(bottom, activity.scrollView.getScrollY());
		// Back at the top with the field already focused, only the tap itself can cause this
		// second scroll.
		activity.scrollView.scrollTo(0, 0);
		activity.nickName.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.scrollView.computeScroll(); // a drawn frame takes the smooth scroll's position
		assertEquals(bottom, activity.scrollView.getScrollY());
	}

	@Test
	public void malformedNumberGetsNoCaptcha() {
		SignUpActivityCopy activity = start();
		// The number has eleven digits, but its second digit is 2, so the number rule alone
		// refuses it: the test expects a toast, no pending request and no wait dialog.
		activity.phoneNum.setText("12345678901");
		activity.getInvalidataNum.performClick();
		assertEquals(activity.getString(R.string.uninvalidata_phonenumber), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.invokeGetMobileCaptcha);
		// No dialog of any kind has been shown in this test, so the wait dialog never opened.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void submitRefusesBadPasswordOrNickname() {
		// The number and captcha are valid and only the password is short; the second fill keeps
		// an eight-character password but cuts the nickname to three letters.
		SignUpActivityCopy activity = fill(start(), "13800138000", "123456", "tester", "1234567");
		activity.submitbtn.performClick();
		assertEquals(activity.getString(R.string.psw_unenough_length), ShadowToast.getTextOfLatestToast());
		fill(activity, "13800138000", "123456", "abc", "12345678").submitbtn.performClick();
		assertEquals(activity.getString(R.string.nike_unenough_lenhth), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noticeOkOpensLoginAndCancelOnlyCloses() {
		SignUpActivityCopy activity = start();
		// The notice is opened directly, without a sign-up: Cancel must only dismiss it, while OK
		// must start LoginActivity and finish this screen.
		activity.showNoticePopupWindow();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.signUpNoticeCancel).performClick();
		assertFalse(notice.isShowing());
		assertFalse(activity.isFinishing());
		activity.showNoticePopupWindow();
		ShadowDialog.getLatestDialog().findViewById(R.id.signUpNoticeOk).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void isChineseTakesIdeographsAndPunctuation() {
		SignUpActivityCopy activity = start();
		// An ideograph plus a full-width comma, an ideographic full stop and a left double
		// quotation mark.
		for (char c : "中，。“".toCharArray())
			assertTrue(activity.isChinese(c));
		assertFalse(activity.isChinese('a'));
	}

	@Test
	public void captchaCountsDownAndResets() throws Exception {
		// Each server test starts a fresh process, so the server holds no codes or members yet.
		startStandIn();
		SignUpActivityCopy activity = start();
		requestCaptcha(activity, "13800138000");
		// The captcha reply is awaited before the clock is moved on.
		awaitToast(activity.getString(R.string.getinvalidatanum_success));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second after the success, the button reads 59 followed by the reget text and is not
		// clickable; the 60 seconds after that carry it past the end of the countdown.
		assertEquals("59" + activity.getString(R.string.reget), activity.getInvalidataNum.getText().toString());
		assertFalse(activity.getInvalidataNum.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertReset(activity);
	}

	@Test
	public void captchaForASignedUpNumberIsRefused() throws Exception {
		startStandIn();
		// A full sign-up on a first screen makes the number a member, so the server refuses a new
		// captcha for it, and its error description is the toast expected below.
		signUp("13800138000");
		SignUpActivityCopy activity = start();
		activity.phoneNum.setText("13800138000");
		activity.getInvalidataNum.performClick();
		awaitToast("13800138000 is signed up already");
		assertReset(activity);
	}

	@Test
	public void signUpSavesTheMemberAndHandsBackTheRegisterAmbush() throws Exception {
		startStandIn();
		SignUpActivityCopy activity = signUp("13800138000");
		assertEquals(activity.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences user = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("13800138000", user.getString("mobile", null));
		assertEquals("appfactory", user.getString("platform", null));
		assertFalse(user.getString("rongyunToken", "").isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent carries the detail the server holds for the config's register ambush,
		// which must have the id 7Q32ucFtXZ.
		AmbushDetail detail = (AmbushDetail) shadowOf(activity).getResultIntent().getSerializableExtra("ambushData");
		assertEquals("7Q32ucFtXZ", new JSONObject(detail.data).getString("id"));
		activity.finish();
	}

	@Test
	public void signUpWithoutAmbushDetailReturnsNoExtra() throws Exception {
		// With an empty details file, every ambush call is refused, so the screen still returns
		// RESULT_OK, but with no result intent.
		File empty = File.createTempFile("details", ".properties");
		// The port has to be passed to reach the second argument; 8090 is also the server's
		// default port.
		startStandIn("8090", empty.getPath());
		SignUpActivityCopy activity = signUp("13800138000");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void signUpWithAWrongCodeClearsTheFields() throws Exception {
		startStandIn();
		// No captcha was requested, so the server holds no code for this number and refuses the
		// register.
		SignUpActivityCopy activity = fill(start(), "13800138000", "000000", "tester", "secret123");
		activity.submitbtn.performClick();
		awaitToast("wrong captcha for 13800138000");
		for (CharSequence text : new CharSequence[] { activity.phoneNum.getText(), activity.validatenum.getText(),
				activity.nickName.getText(), activity.password.getText() })
			assertEquals("", text.toString());
	}

	@Test
	public void withoutServerCaptchaAndSignUpFail() throws Exception {
		// No server process is started, so both calls fail to connect and go down the callback's
		// fault path.
		SignUpActivityCopy activity = fill(start(), "13800138000", "123456", "tester", "secret123");
		activity.getInvalidataNum.performClick();
		awaitToast(activity.getString(R.string.getinvalidatanum_failed));
		assertReset(activity);
		activity.submitbtn.performClick();
		awaitToast(activity.getString(R.string.regist_faield));
		// The sign-up failure is written to mobile_reg_failed.txt under FileUtil.CACHE, which the
		// application sets when it starts, and the text must name ConnectException.
		String fault = new String(Files.readAllBytes(new File(FileUtil.CACHE + "mobile_reg_failed.txt").toPath()));
		assertTrue(fault, fault.contains("ConnectException"));
		// After a failed sign-up, the submit button must be clickable again.
		assertTrue(activity.submitbtn.isClickable());
	}

	private static SignUpActivityCopy start() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent must name SignUpActivityCopy, so this also checks the manifest's
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SignUpActivityCopy.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the layout is attached and
		// measured before the test uses it.
		return Robolectric.buildActivity(SignUpActivityCopy.class, launch).setup().get();
	}

	private static SignUpActivityCopy fill(SignUpActivityCopy activity, String phone, String captcha,
			String nickname, String password) {
		activity.phoneNum.setText(phone);
		activity.validatenum.setText(captcha);
		activity.nickName.setText(nickname);
		activity.password.setText(password);
		return activity;
	}

	private void startStandIn(String... args) throws Exception {
		// Runs the server source with the current JDK's single-file source launcher; the relative
		// path needs the project root as the working directory.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/appserver/StandInServer.java");
		// An optional port and details-file path go on as the server's arguments, in that order.
		builder.command().addAll(Arrays.asList(args));
		// Merging stderr into stdout lets a startup exception appear as the first line, which the
		// assertion then prints as its message.
		standIn = builder.redirectErrorStream(true).start();
		standInOutput = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		String line = standInOutput.readLine();
		assertTrue(line, line.startsWith("listening"));
	}

	/** Reads the code from the stand-in's output, its SMS. */
	private String requestCaptcha(SignUpActivityCopy activity, String phone) throws Exception {
		activity.phoneNum.setText(phone);
		activity.getInvalidataNum.performClick();
		// The read blocks until the server prints its next line, the SMS for this request.
		String sms = standInOutput.readLine();
		assertTrue(sms, sms.startsWith("SMS to " + phone + ": code "));
		// The code is the last space-separated word, so "SMS to 13800138000: code 482913" gives
		// 482913.
		return sms.substring(sms.lastIndexOf(' ') + 1);
	}

	private SignUpActivityCopy signUp(String phone) throws Exception {
		SignUpActivityCopy activity = start();
		String code = requestCaptcha(activity, phone);
		fill(activity, phone, code, "tester", "secret123").submitbtn.performClick();
		// The screen finishing is what the tests take as the end of a successful sign-up.
		await(activity::isFinishing);
		return activity;
	}

	/**
	 * The captcha button's first state: its original text, clickable, enabled and with no request
	 * pending.
	 */
	private static void assertReset(SignUpActivityCopy activity) {
		assertEquals(activity.getString(R.string.getvalidatenum), activity.getInvalidataNum.getText().toString());
		assertTrue(activity.getInvalidataNum.isClickable());
		assertTrue(activity.getInvalidataNum.isEnabled());
		assertFalse(activity.invokeGetMobileCaptcha);
	}

	private static void awaitToast(final String text) throws InterruptedException {
		// Only the latest toast is compared, so a toast shown before it does not count.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of idling the main looper and sleeping 10 ms each, about five
		// seconds, for background replies to be posted and then run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checking again after the loop makes a timeout fail here.
		assertTrue(done.getAsBoolean());
	}
}
