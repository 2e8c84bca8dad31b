/*
 * Tests the in-app update check and download against HTTP endpoints whose root comes from the
 * tspa.updateroot system property. offer() starts one local HttpServer per test that answers the
 * version check with a JSON release built from its arguments and counts responses in served.
 * check() combines that count with an idle OkHttp dispatcher to know a check has finished. The
 * first test uses whatever the configured root offers instead. tearDown restores the property,
 * re-enables UpdateChecker and clears UpdateAppService.downloading, because these are static and
 * would otherwise carry into the next test.
 */
package com.pingan.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.widget.MyAlertDialog;
import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.update.dto.NewAppInfo;
import com.pingan.user.session.SessionManager;
import com.pingan.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    static {
        TestEnv.server();
    }

    /**
     * Read before any test changes it, so tearDown can put back the original root.
     */
    private final String updateHost = System.getProperty("tspa.updateroot");
    private final AtomicInteger served = new AtomicInteger();
    /**
     * Marked volatile because the server's handler thread reads it while the test thread replaces
     * it between checks.
     */
    private volatile String offered;
    private HttpServer versionServer;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.getInstance().setPhone(TestEnv.PHONE);
    }

    @After
    public void tearDown() {
        UpdateChecker.setEnabled(true);
        UpdateAppService.downloading = false;
        System.setProperty("tspa.updateroot", updateHost);
        if (versionServer != null) {
            versionServer.stop(0);
        }
    }

    /** Serves the given version from a local update host instead of the stand-in's seed. */
    private void offer(String version, String range, String tellPhones, boolean enforced) throws IOException {
        // isEnforced goes in unquoted as a JSON boolean; the other fields are strings, and the id
        // and description never change.
        offered = String.format("{\"id\":\"28\",\"version\":\"%s\",\"isEnforced\":%s,\"description\":\"新功能\","
                + "\"range\":\"%s\",\"status\":\"RELEASED\",\"tellPhones\":\"%s\"}", version, enforced, range, tellPhones);
        // The server and the property are set once per test, and later offers only swap the JSON,
        // so the same port serves every check.
        if (versionServer == null) {
            versionServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            versionServer.createContext("/agency/v1/checkversion", ex -> {
                byte[] body = offered.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                // Counted after the exchange is closed, so a raised count means the whole body has
                // been sent.
                served.incrementAndGet();
            });
            versionServer.start();
            System.setProperty("tspa.updateroot", "http://127.0.0.1:" + versionServer.getAddress().getPort());
        }
    }

    /** Runs one check and returns the update dialog it shows, or null. */
    private Dialog check() {
        int before = served.get();
        // Kept for the comparison below, so a dialog left from an earlier check is not taken for
        // this check's result.
        Dialog previous = ShadowDialog.getLatestDialog();
        new UpdateChecker(activity).checkUpdate();
        // A served response alone is not enough: the client must also have no running calls before
        // the dialog is looked up.
        TestEnv.await(() -> served.get() > before && OkHttpHelper.getClient().getDispatcher().getRunningCallCount() == 0);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null unless a new MyAlertDialog is showing, so both no dialog and some other
        // dialog count as nothing shown.
        return latest != previous && latest instanceof MyAlertDialog && latest.isShowing() ? latest : null;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void downloadsTheOfferedPackageAndDropsItWhenNotSignedLikeTheApp() throws Exception {
        new UpdateChecker(activity).checkUpdate();
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.5.0", title(dialog));
        dialog.findViewById(R.id.dialog_positive).performClick();

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.5.0", ((NewAppInfo) intent.getParcelableExtra("update_info")).version);
        // The flag is already set once the positive button starts the service, before the service
        // itself runs.
        assertTrue(UpdateAppService.downloading);

        // Started without the controller's idle, so the download's results wait for the looper below.
        UpdateAppService service = Robolectric.buildService(UpdateAppService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(2002));
        File dir = FileUtils.getDownloadDir(activity);
        File downloaded = new File(dir, "tspa_1.5.0.tmp");
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, for the download
        // call to finish before the temporary file is measured.
        for (int i = 0; i < 500 && OkHttpHelper.getClient().getDispatcher().getRunningCallCount() > 0; i++) {
            Thread.sleep(10);
        }
        // The .tmp file must hold the full 64*1024 = 65536 bytes before the checks that follow.
        assertEquals(64 * 1024, downloaded.length());

        // The download ends by clearing the flag. Since the package is not signed like the app,
        // neither the .tmp file nor a renamed .apk may remain, and no install screen may start.
        TestEnv.await(() -> !UpdateAppService.downloading);
        assertFalse(downloaded.exists());
        assertFalse(new File(dir, "tspa_1.5.0.apk").exists());
        // The notification with id 2002 must be gone once the download ends.
        assertNull(notifications.getNotification(2002));
        assertEquals("正在下载更新...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void versionsNotNewerThanTheInstalledOneShowNothing() throws Exception {
        offer("1.4.1", "ALL", "", false);
        // 1.4.1 and 1.4.0 show nothing while 1.4.2 does, and 1.10.0 must also count as newer. The
        // comparison is therefore by numeric parts, since as plain text 1.10.0 would sort before
        // 1.4.2.
        assertNull(check());
        offer("1.4.0", "ALL", "", false);
        assertNull(check());
        offer("1.4.2", "ALL", "", false);
        assertEquals("发现新版本 1.4.2", title(check()));
        offer("1.10.0", "ALL", "", false);
        assertEquals("发现新版本 1.10.0", title(check()));
    }

    @Test
    public void specifiedRangeReachesOnlyTheListedPhones() throws Exception {
        offer("1.5.0", "SPECIFIED", "13900000001,13700000002", false);
        // With range SPECIFIED, the dialog appears only when the comma-separated tellPhones list
        // includes the phone set in setUp.
        assertNull(check());
        offer("1.5.0", "SPECIFIED", "13900000001," + TestEnv.PHONE, false);
        assertEquals("发现新版本 1.5.0", title(check()));
    }

    @Test
    public void cancellingAnOptionalUpdateStopsFurtherChecksThisSession() throws Exception {
        offer("1.5.0", "ALL", "", false);
        Dialog dialog = check();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());

        int requests = served.get();
        // After a cancel, the checker must skip the request entirely: served stays the same and no
        // new dialog replaces the cancelled one, until tearDown re-enables checks.
        new UpdateChecker(activity).checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, served.get());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateHasNoCancelButton() throws Exception {
        offer("1.5.0", "ALL", "", true);
        Dialog dialog = check();
        // An enforced release hides the cancel button and keeps only the confirm button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_positive).getVisibility());
    }
}
