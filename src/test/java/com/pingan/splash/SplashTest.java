/*
 * Drives the splash screen through its start-up paths: a first launch with the explanation dialog
 * and the runtime request, a returning user restored from stored preferences, and denied
 * permissions asked for once more. Robolectric records a permission request as a started activity,
 * so answer() plays the system's part by returning names and results as that request's activity
 * result. Routing happens after a one-second delay, which nextScreenAfterOneSecond pins by
 * advancing the main looper in two steps. Every test starts logged out, so no earlier login
 * decides the route.
 */
package com.pingan.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.widget.MyAlertDialog;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.splash.activity.SplashActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private PrefUtil prefs;

    @Before
    public void setUp() {
        prefs = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().setLoggedIn(false);
    }

    private PermissionsRequest confirmPermissionDialog(SplashActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The explanation must be the app's own MyAlertDialog and already showing, and its
        // positive button is what triggers the runtime request.
        assertTrue(dialog instanceof MyAlertDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Delivers the permission result the way the system does, through the request's activity result. */
    private void answer(SplashActivity activity, int[] results) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The extras use the platform's keys and keep the request's order, so results[i] answers
        // requestedPermissions[i].
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    private Intent nextScreenAfterOneSecond(SplashActivity activity) {
        // Nothing may have started at 900 ms, and the next screen must have started by 1000 ms,
        // which places the delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int[] all(int result, int n) {
        int[] results = new int[n];
        Arrays.fill(results, result);
        return results;
    }

    @Test
    public void firstLaunchAsksForPermissionsThenRoutesToLogin() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = confirmPermissionDialog(activity);
        assertEquals(1, request.requestCode);
        // Only request code 1 and the presence of CAMERA are fixed here; the rest of the list is
        // not checked.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        answer(activity, all(GRANTED, request.requestedPermissions.length));
        Intent next = nextScreenAfterOneSecond(activity);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A first launch stores 1 under MYVERSION, and the dialog path must leave the user logged
        // out.
        assertEquals(1, prefs.getInt("MYVERSION", 0));
        assertTrue(activity.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void storedTokenRestoresTheSessionAndOpensHomeWithoutTheDialog() {
        // With firstCheck false, MYVERSION set and a token and phone saved, start-up skips the
        // dialog and rebuilds the session from these values.
        prefs.put("firstCheck", false);
        prefs.put("MYVERSION", 1);
        prefs.putString("token", "stored-token");
        prefs.putString("regPhone", TestEnv.PHONE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        Intent next = nextScreenAfterOneSecond(activity);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("stored-token", SessionManager.getInstance().getToken());
        assertEquals(TestEnv.PHONE, SessionManager.getInstance().getPhone());
    }

    @Test
    public void deniedPermissionsAreAskedForOnceMoreThenStartUpGoesOn() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = confirmPermissionDialog(activity).requestedPermissions;
        int[] results = all(GRANTED, asked.length);
        // The first and third permissions are denied, which needs at least three requested names
        // or index 2 throws; the repeat request must ask for exactly those two, in their original
        // order.
        results[0] = DENIED;
        results[2] = DENIED;

        answer(activity, results);
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, again.requestCode);
        assertArrayEquals(new String[]{asked[0], asked[2]}, again.requestedPermissions);
        // firstCheck is already false after the first answer, even though two permissions are
        // still missing.
        assertFalse(prefs.getBoolean("firstCheck", true));
        // Two seconds later the pending intent is still the repeat permission request and not the
        // next screen, so start-up waits for that answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).peekNextStartedActivity().getAction());

        // Denying both a second time still lets start-up go on to login after the usual one-second
        // delay.
        answer(activity, all(DENIED, 2));
        Intent next = nextScreenAfterOneSecond(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
