package com.ixnevex.appfactory.activity.sign;

import android.app.Activity;

/**
 * The log-in screen, which the sign-up notice's OK opens. Its own screen is not part of this
 * project yet, so it shows nothing.
 */
public class LoginActivity extends Activity {
}
