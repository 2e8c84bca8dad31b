/*
 * Robolectric tests of the gift selection screen, launched with a CouponDto under "coupon_info".
 * One fixture code gives rows with add and reduce buttons and a count; the other gives check rows
 * with a checkbox. The remaining quota shows in gift_leave_count and in the launch coupon's
 * totalCount, which quota() reads back as it drops while gifts are picked. Confirming with nothing
 * chosen only shows a toast. Otherwise the screen starts OrderConfirmActivity with the chosen
 * gifts and finishes.
 */
package com.pingan.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.dto.VasPahczDto;
import com.pingan.order.ui.activity.GiftSelectActivity;
import com.pingan.order.ui.activity.OrderConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pingan.order.OrderFixtures.row;
import static com.pingan.order.OrderFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftSelectTest {

    static {
        TestEnv.server();
    }

    private GiftSelectActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestEnv.login();
    }

    private void start(CouponDto coupon) {
        Intent intent = new Intent().putExtra("coupon_info", coupon);
        activity = Robolectric.buildActivity(GiftSelectActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.gift_rcv);
        // With no item animator, rebinds after each click take effect at once, so row() reads the
        // updated views.
        list.setItemAnimator(null);
    }

    private void click(int position, int child) {
        row(list, position).findViewById(child).performClick();
    }

    private String count(int position) {
        return text(row(list, position).findViewById(R.id.gift_select));
    }

    private boolean checked(int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.gift_check)).isChecked();
    }

    private int quota() {
        // Reads totalCount from the coupon extra of the launch intent, which the tests show
        // changing as gifts are added and removed.
        return ((CouponDto) activity.getIntent().getParcelableExtra("coupon_info")).vasPAHCZ.totalCount;
    }

    /**
     * Clicks confirm, requires OrderConfirmActivity to start and this screen to finish, then
     * returns the forwarded gift data.
     */
    private VasPahczDto confirmed() {
        activity.findViewById(R.id.gift_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return ((CouponDto) next.getParcelableExtra("coupon_info")).vasPAHCZ;
    }

    @Test
    public void countedGiftsGoToConfirmationWithTheirCounts() {
        start(OrderFixtures.coupon("PAH5T8W2X6"));
        // This fixture starts with a quota of 5.
        assertEquals("5次", text(activity.findViewById(R.id.gift_leave_count)));

        activity.findViewById(R.id.gift_confirm).performClick();
        assertEquals("请先选择要兑换的项目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(0, R.id.gift_add);
        click(0, R.id.gift_add);
        click(2, R.id.gift_add);
        assertEquals("2", count(0));
        assertEquals("1", count(2));
        // 5 minus 2 on row 0 minus 1 on row 2 leaves 2.
        assertEquals("2次", text(activity.findViewById(R.id.gift_leave_count)));

        VasPahczDto sent = confirmed();
        // Only rows with a nonzero count are sent, in list order: row 0 and then row 2.
        assertEquals(2, sent.gifts.size());
        assertEquals("G-WASH", sent.gifts.get(0).giftCode);
        assertEquals(2, sent.gifts.get(0).count);
        assertEquals("G-INTERIOR", sent.gifts.get(1).giftCode);
        assertEquals(1, sent.gifts.get(1).count);
        // Equals the remaining 2, not the 3 picked, so the forwarded totalCount carries what is
        // left.
        assertEquals(2, sent.totalCount);
    }

    @Test
    public void countModeAddStopsAtQuotaAndReducingFromOneDropsTheGift() {
        start(OrderFixtures.coupon("PAH5T8W2X6"));
        // Four adds on row 0 and one on row 1 use all 5, so quota reaches 0.
        for (int i = 0; i < 4; i++) {
            click(0, R.id.gift_add);
        }
        click(1, R.id.gift_add);
        assertEquals(0, quota());
        // An add with zero quota is ignored: row 2 stays at 0 and row 0 at 4.
        click(2, R.id.gift_add);
        assertEquals("0", count(2));
        assertEquals("4", count(0));

        // Row 1 drops from 1 to 0 and returns one unit. A second reduce at 0 and a tap on the row
        // body leave quota at 1.
        click(1, R.id.gift_reduce);
        assertEquals("0", count(1));
        click(1, R.id.gift_reduce);
        row(list, 1).performClick();
        assertEquals(1, quota());
        // Row 0 goes from 4 to 3, giving back a second unit, so 2 remain.
        click(0, R.id.gift_reduce);
        assertEquals("3", count(0));
        assertEquals("2次", text(activity.findViewById(R.id.gift_leave_count)));

        VasPahczDto sent = confirmed();
        // Row 1 ended at 0, so only row 0's gift is sent, with its count of 3.
        assertEquals(1, sent.gifts.size());
        assertEquals("G-WASH", sent.gifts.get(0).giftCode);
        assertEquals(3, sent.gifts.get(0).count);
    }

    @Test
    public void checkModeTogglesRowsWithinTheQuotaAndShowsRedeemedGiftDisabled() {
        CouponDto coupon = OrderFixtures.coupon("PAH7C4D9F1");
        // Set before start so the activity receives a quota of 1 through the intent.
        coupon.vasPAHCZ.totalCount = 1;
        start(coupon);
        assertEquals("1次", text(activity.findViewById(R.id.gift_leave_count)));
        // Row 0 has no checkbox, and tapping it below does not change the quota.
        assertNull(row(list, 0).findViewById(R.id.gift_check));
        assertEquals("空调系统清洗", text(row(list, 0).findViewById(R.id.gift_name)));
        row(list, 0).performClick();
        assertEquals("1次", text(activity.findViewById(R.id.gift_leave_count)));

        row(list, 1).performClick();
        assertTrue(checked(1));
        assertEquals("0次", text(activity.findViewById(R.id.gift_leave_count)));
        // With quota at 0, row 2 cannot be checked.
        row(list, 2).performClick();
        assertFalse(checked(2));

        // Unchecking row 1 returns the unit, after which row 2 can be checked.
        row(list, 1).performClick();
        assertFalse(checked(1));
        assertEquals("1次", text(activity.findViewById(R.id.gift_leave_count)));
        row(list, 2).performClick();
        assertTrue(checked(2));

        VasPahczDto sent = confirmed();
        assertEquals(1, sent.gifts.size());
        assertEquals("G-WASHER", sent.gifts.get(0).giftCode);
        // In check mode each chosen gift is sent with a count of 1.
        assertEquals(1, sent.gifts.get(0).count);
    }
}
