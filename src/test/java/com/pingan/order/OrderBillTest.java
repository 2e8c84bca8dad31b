/*
 * Robolectric tests of the bill screen: the totals for two order states, and the monthly terms
 * list. Tapping a total or a settled term opens OrderRecordActivity with a request map and a
 * status position. The screen size is fixed so the recycler lays out the three term rows that
 * getChildAt reads. Setup waits until three rows exist and the pending count no longer reads "0单",
 * so the assertions see loaded data.
 */
package com.pingan.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.order.ui.activity.OrderBillActivity;
import com.pingan.order.ui.activity.OrderRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.YearMonth;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OrderBillTest {

    static {
        TestEnv.server();
    }

    private OrderBillActivity activity;

    @Before
    public void open() {
        TestEnv.login();
        activity = Robolectric.buildActivity(OrderBillActivity.class).setup().get();
        TestEnv.await(() -> list().getChildCount() == 3
                && !"0单".equals(text(activity.getWindow().getDecorView(), R.id.to_approved_count)));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Takes a root view so the same helper reads both screen totals and views inside a list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the target activity and the status position, then returns the request map for
     * further checks.
     */
    private Map<?, ?> openedRecords(int statusPos) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(statusPos, next.getIntExtra("order_status_select_pos", 0));
        return (Map<?, ?>) next.getSerializableExtra("requestRecord");
    }

    private static String month(YearMonth m) {
        // The month is not zero-padded: month 5 gives "5月", not "05月".
        return m.getYear() + "年" + m.getMonthValue() + "月";
    }

    @Test
    public void showsTotalsThatOpenRecords() {
        View screen = activity.getWindow().getDecorView();
        assertEquals("2", text(screen, R.id.to_approved_count));
        assertEquals("123.00", text(screen, R.id.to_approved_amount));
        assertEquals("1", text(screen, R.id.approved_fail_count));
        assertEquals("35.00", text(screen, R.id.approved_fail_amount));

        activity.findViewById(R.id.to_approved_layout).performClick();
        // Tapping the pending total sends status position 1, and tapping the failed total sends
        // position 3.
        assertEquals("TO_APPROVED", openedRecords(1).get("status"));
        activity.findViewById(R.id.approved_fail_layout).performClick();
        assertEquals("INNER_FALED", openedRecords(3).get("status"));
    }

    @Test
    public void onlySettledTermOpensRecords() {
        YearMonth last = YearMonth.now().minusMonths(1);
        View current = list().getChildAt(0);
        View settled = list().getChildAt(1);
        assertEquals(month(YearMonth.now()), text(current, R.id.bill_paymenttime));
        assertEquals("未出账单", text(current, R.id.bill_status));
        // The regex accepts a one- or two-digit month, since the stated billing month varies.
        assertTrue(text(current, R.id.bill_detail).matches("未出账单，将于\\d{1,2}月5日出账单"));
        assertEquals(month(last), text(settled, R.id.bill_paymenttime));
        assertEquals("已出账单", text(settled, R.id.bill_status));
        assertEquals("本月通过审核2单，收入208.00元", text(settled, R.id.bill_detail));

        current.performClick();
        // Tapping the unsettled current term starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        settled.performClick();
        Map<?, ?> params = openedRecords(0);
        assertEquals("INNER_APPROVED", params.get("status"));
        // paymentTerm joins year and month with a dot and no padding, unlike the displayed label.
        assertEquals(last.getYear() + "." + last.getMonthValue(), params.get("paymentTerm"));
    }
}
