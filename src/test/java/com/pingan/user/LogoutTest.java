/*
 * Checks a confirmed logout from the home screen, a logout that fails, and the app-wide response
 * when a request comes back with a timed-out token, all with Robolectric against the TestEnv
 * server. Each test begins with a session from TestEnv.login(). setUp turns UpdateChecker off.
 * tearDown turns it back on and restores the static HttpUrlConstant.WEBROOTURL, which one test
 * points at a bad path to make logout fail. Started activities are read from the application's
 * shadow, not the activity's.
 */
package com.pingan.user;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.update.UpdateChecker;
import com.pingan.user.account.AgencyBiz;
import com.pingan.user.dto.AgencyDto;
import com.pingan.user.session.SessionManager;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    static {
        TestEnv.server();
    }

    /**
     * Captured when each test instance is built, so tearDown can restore the static base URL that
     * failedLogoutKeepsTheSession overwrites; without this, later tests would keep the broken URL.
     */
    private final String webRoot = HttpUrlConstant.WEBROOTURL;
    private Application app;
    private PrefUtil prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PrefUtil.getInstance(app);
        // Turned off for every test and back on in tearDown, because the setting is static and
        // would otherwise leak into other test classes.
        UpdateChecker.setEnabled(false);
    }

    @After
    public void tearDown() {
        UpdateChecker.setEnabled(true);
        HttpUrlConstant.WEBROOTURL = webRoot;
    }

    /**
     * Waiting for a non-empty agency name makes each test start only after the home screen's first
     * load has filled it in.
     */
    private MainActivity homeWithSession() {
        TestEnv.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.agency_name);
        TestEnv.await(() -> name.getText().length() > 0);
        return activity;
    }

    /**
     * Clicks logout, then the positive button of the confirmation dialog; getLatestDialog relies
     * on the first click showing that dialog synchronously.
     */
    private void confirmLogout(MainActivity activity) {
        activity.findViewById(R.id.main_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void confirmedLogoutClearsTheSessionAndOpensLogin() {
        MainActivity activity = homeWithSession();
        confirmLogout(activity);
        // Logout completes asynchronously, so the test polls until the application shadow records
        // a started activity.
        TestEnv.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("token"));
        assertEquals("", prefs.getString("regPhone"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals("", SessionManager.getInstance().getToken());
    }

    @Test
    public void failedLogoutKeepsTheSession() {
        MainActivity activity = homeWithSession();
        String token = prefs.getString("token");
        // Points the base URL at a path beneath it, so the logout request fails and shows the
        // connection-failure toast awaited below; tearDown puts the URL back.
        HttpUrlConstant.WEBROOTURL = webRoot + "/gone";
        confirmLogout(activity);
        TestEnv.await(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // A failed logout must neither open login nor clear anything: the in-memory token, the
        // stored token and the saved phone all stay as they were.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals(token, SessionManager.getInstance().getToken());
        assertEquals(token, prefs.getString("token"));
        assertEquals(TestEnv.PHONE, prefs.getString("regPhone"));
    }

    @Test
    public void anyRequestAnsweredWithTokenTimeoutSendsTheUserToLogin() {
        TestEnv.login();
        // Replaces only the in-memory token, so the next request carries a token that the server
        // answers with the timeout code.
        SessionManager.getInstance().setToken("expired-token");
        // Carries the result across threads. 0 means no callback yet, 200 marks onSuccess, and any
        // other value is the errorCode passed to onFail.
        AtomicLong code = new AtomicLong();
        new AgencyBiz().getInfo(new OnLoadListener<AgencyDto>() {
            @Override
            public void onSuccess(AgencyDto data) {
                code.set(200);
            }

            @Override
            public void onFail(long errorCode, String info) {
                code.set(errorCode);
            }
        });
        TestEnv.await(() -> code.get() != 0);

        // The caller still receives the 203 failure through onFail, even though the app also sends
        // the user to login.
        assertEquals(203, code.get());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task, so pressing back
        // cannot return to screens of the expired session.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The timeout clears the session in memory and in preferences, just as a confirmed logout
        // does.
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals("", prefs.getString("token"));
        assertEquals("", prefs.getString("regPhone"));
        assertEquals("", SessionManager.getInstance().getToken());
    }
}
