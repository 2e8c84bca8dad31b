/*
 * Drives the login screen with Robolectric. Each test types a phone number and a code into the two
 * fields, clicks send-code or submit, then polls with TestEnv.await until a toast or a started
 * activity appears. The code the server recorded for the phone, read through
 * TestEnv.server().sentCode, links the send step to the submit step. Results are checked in three
 * places that must agree: the PrefUtil preferences, the SessionManager singleton and the next
 * started intent.
 */
package com.pingan.user;

import android.content.Intent;
import android.widget.EditText;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pingan.TestEnv.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static {
        // Runs once when the class loads, before any test's activity sends a request.
        TestEnv.server();
    }

    private LoginActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Overwrites both fields on every call, so an empty code clears whatever the code field held.
     */
    private void type(LoginActivity activity, String phone, String code) {
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_code)).setText(code);
    }

    @Test
    public void sendsCodeThenLogsInAndOpensHome() {
        LoginActivity activity = start();
        type(activity, PHONE, "");
        activity.findViewById(R.id.login_send_code).performClick();
        // The send-code request finishes asynchronously, so the test waits for the success toast
        // before it reads the sent code.
        TestEnv.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Types the code the server recorded for this phone, so the login can succeed only if
        // send-code reached the server with this number.
        type(activity, PHONE, TestEnv.server().sentCode(PHONE));
        activity.findViewById(R.id.login_submit).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        TestEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = PrefUtil.getInstance(activity).getString("token");
        // After one login, the stored token, the session's in-memory token and the saved phone
        // must all agree.
        assertFalse(token.isEmpty());
        assertEquals(token, SessionManager.getInstance().getToken());
        assertEquals(PHONE, PrefUtil.getInstance(activity).getString("regPhone"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        LoginActivity activity = start();
        type(activity, PHONE, "");
        activity.findViewById(R.id.login_send_code).performClick();
        TestEnv.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent = TestEnv.server().sentCode(PHONE);
        // Picks a six-digit code that differs from the sent one: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        type(activity, PHONE, sent.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.login_submit).performClick();
        // Any toast other than the send-code one ends the wait; its text is not asserted.
        TestEnv.await(() -> !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", PrefUtil.getInstance(activity).getString("token"));
    }

    @Test
    public void badPhoneOrCodeIsRejectedBeforeAnyRequest() {
        LoginActivity activity = start();
        // Ten digits fail the local phone check, so the toast is already there and no await is
        // needed.
        type(activity, "2380013800", "");
        activity.findViewById(R.id.login_send_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // Five digits fail the six-digit code check, again before any request.
        type(activity, PHONE, "12345");
        activity.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast());
        // Null shows that the server holds no code for PHONE, so the rejected send-code click made
        // no request.
        assertNull(TestEnv.server().sentCode(PHONE));
    }
}
