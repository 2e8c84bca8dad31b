/*
 * Robolectric tests of the home screen. Each test logs in, builds MainActivity and waits until the
 * recent-order list has data, the agency name is filled in and a dialog titled for version 1.5.0
 * is showing. Only after that do assertions read the loaded screen. The first test checks the
 * agency header, the five recent order ids in their order, the filter popup, and the exact request
 * map the "load more" control passes to the records screen. The second drives the navigation
 * drawer frame by frame through settleDrawer. It checks that Back first closes an open drawer, and
 * only a second Back raises an exit dialog whose positive button finishes the activity.
 */
package com.pingan.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.ui.activity.OrderCountActivity;
import com.pingan.order.ui.activity.OrderRecordActivity;
import com.pingan.order.ui.adapter.OrderRecordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static {
        // Runs once when the class loads, ahead of every setUp and every login call.
        TestEnv.server();
    }

    /**
     * Kept so the load-more test can require this exact token inside the request map it receives.
     */
    private String token;
    private MainActivity activity;

    @Before
    public void setUp() {
        token = TestEnv.login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three conditions are awaited together because the list, the header and the dialog
        // each fill in separately. Asserting earlier could read an empty adapter or blank text.
        TestEnv.await(() -> adapter().getData().size() > 0 && !text(R.id.agency_name).isEmpty() && isShowing("发现新版本 1.5.0"));
    }

    private OrderRecordAdapter adapter() {
        // Looked up on every call rather than cached, so it always returns whatever adapter is
        // attached at that moment.
        return (OrderRecordAdapter) ((RecyclerView) activity.findViewById(R.id.main_data)).getAdapter();
    }

    private static boolean isShowing(String title) {
        // Scans every dialog shown so far, not just the latest, because another dialog may have
        // been opened after the update dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.dialog_title);
            // The null check skips dialogs without a dialog_title view. contentEquals compares
            // against the CharSequence without converting it to a String first.
            if (dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.material_drawer_layout);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as frames would step it. */
    private void settleDrawer() {
        // Sixty 16 ms steps give about 0.96 s of main-looper time. The tests rely on that being
        // long enough for the slide to finish before isDrawerOpen is checked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().computeScroll();
        }
    }

    @Test
    public void showsAgencyAndRecentOrdersAndOpensTheRecords() {
        assertEquals("鑫旺汽车美容养护中心", text(R.id.agency_name));
        assertEquals("广东省深圳市南山区科技园南路88号", text(R.id.agency_address));
        assertEquals("13800138000", text(R.id.agency_phone));
        assertEquals("版本号：1.4.1", text(R.id.main_appver));
        List<Long> ids = new ArrayList<>();
        for (OrderDto order : adapter().getData()) {
            ids.add(order.id);
        }
        // Compared as a List, so both the membership and the adapter's order must match.
        assertEquals(List.of(1001L, 1002L, 1003L, 1004L, 1005L), ids);

        activity.findViewById(R.id.main_filter).performClick();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        activity.findViewById(R.id.click_load_more).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderRecordActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> expected = new HashMap<>();
        expected.put("token", token);
        // Both bounds use midnight: the window runs from midnight 30 days ago to midnight today.
        // The map is compared with equals, so any extra or missing key fails.
        expected.put("verifyStartDt", LocalDate.now().minusDays(30) + " 00:00:00");
        expected.put("verifyEndDt", LocalDate.now() + " 00:00:00");
        expected.put("pageNo", "1");
        expected.put("status", "TO_APPROVED");
        assertEquals(expected, next.getSerializableExtra("requestRecord"));
        // getIntExtra defaults to 0, and the expected values are 2 and 1, so a missing extra fails
        // rather than passing silently.
        assertEquals(2, next.getIntExtra("order_day_select_pos", 0));
        assertEquals(1, next.getIntExtra("order_status_select_pos", 0));
    }

    @Test
    public void drawerOpensFromToolbarAndBackClosesItBeforeAskingToExit() {
        activity.findViewById(R.id.left_click).performClick();
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.account_layout).performClick();
        assertEquals(OrderCountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Captured before Back so that an unchanged latest dialog proves the first Back only
        // closed the drawer.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(before, ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(before, exit);
        // Still false here, which shows the second Back only asked. The activity finishes only
        // after the positive button is pressed.
        assertFalse(activity.isFinishing());
        exit.findViewById(R.id.dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
