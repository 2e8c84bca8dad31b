/*
 * Checks that the order count screen fills in five totals from the test server, and that each of
 * three help rows opens a popup with its own tip text. Before every test it logs in, builds the
 * activity and waits until the main total is no longer 0.00, so no assertion reads a view before
 * the backend result is bound.
 */
package com.pingan.order;

import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.order.ui.activity.OrderCountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderCountTest {

    static {
        // The server is started in a static initializer, so it runs once when the class loads and
        // is up before any test builds the activity.
        TestEnv.server();
    }

    private OrderCountActivity activity;

    @Before
    public void open() {
        TestEnv.login();
        activity = Robolectric.buildActivity(OrderCountActivity.class).setup().get();
        // Without this wait, the assertions could read the initial placeholder instead of the
        // loaded total.
        TestEnv.await(() -> !text(R.id.main_count).equals("0.00"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiveTotals() {
        assertEquals("95.0", text(R.id.main_count));
        assertEquals("243.0", text(R.id.count_done));
        assertEquals("338.0", text(R.id.count_all));
        assertEquals("123.0", text(R.id.count_check));
        assertEquals("35.0", text(R.id.count_not));
    }

    @Test
    public void helpRowsShowTheirTips() {
        int[][] rows = {{R.id.income_help, R.string.income_tips},
                {R.id.check_help, R.string.complete_tips}, {R.id.not_help, R.string.fail_tips}};
        // Each click replaces the latest popup window, so the tip is read right after its own
        // row's click and not after the loop.
        for (int[] row : rows) {
            activity.findViewById(row[0]).performClick();
            TextView tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.show_tips);
            assertEquals(activity.getString(row[1]), tip.getText().toString());
        }
    }
}
