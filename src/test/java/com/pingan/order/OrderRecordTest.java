/*
 * Exercises the order record list, which takes its query as a HashMap in the requestRecord intent
 * extra and pages through orders from the test server. Each test fills the params field before
 * start(), so status, page size or payment term travel in the same map as the token and the
 * optional 30-day window. start() then waits until the first page has data. The tests cover
 * opening an order, paging to the end, retrying a failed page, replacing the query through the
 * filter popup, and the bill title for a payment term.
 */
package com.pingan.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.order.ui.activity.OrderRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordTest {

    static {
        TestEnv.server();
    }

    private final HashMap<String, String> params = new HashMap<>();
    private OrderRecordActivity activity;

    private void start(boolean last30Days) {
        params.put("token", TestEnv.login());
        if (last30Days) {
            // LocalDate prints as year-month-day, and a fixed midnight time is appended to both
            // bounds.
            params.put("verifyStartDt", LocalDate.now().minusDays(30) + " 00:00:00");
            params.put("verifyEndDt", LocalDate.now() + " 00:00:00");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderRecordActivity.class)
                .putExtra("requestRecord", params);
        activity = Robolectric.buildActivity(OrderRecordActivity.class, intent).setup().get();
        // Waiting on the adapter data rather than on a view keeps reads from racing the first page
        // load.
        TestEnv.await(() -> !adapter().getData().isEmpty());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private BaseQuickAdapter<OrderDto, ?> adapter() {
        return (BaseQuickAdapter<OrderDto, ?>) list().getAdapter();
    }

    private View row(int position) {
        // Only rows that are laid out have a holder, and elsewhere this throws a
        // NullPointerException; that is why the paging waits check the holder before calling it.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        adapter().getData().forEach(o -> ids.add(o.id));
        return ids;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMatchingOrdersAndOpensOne() {
        params.put("status", "TO_APPROVED");
        start(true);
        // With status TO_APPROVED and the 30-day window, the server is expected to return exactly
        // orders 1001 and 1002, in that order.
        assertEquals(List.of(1001L, 1002L), ids());
        assertEquals("标准洗车（5座）", text(row(0), R.id.record_name));
        assertEquals("待审核", text(row(0), R.id.record_status));
        assertEquals("全车打蜡", text(row(1), R.id.record_name));

        row(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The clicked row's id travels as the long order_id extra, the same key the detail screen
        // is opened with in OrderDetailTest.
        assertEquals(1002L, next.getLongExtra("order_id", 0));
    }

    /**
     * The small 320 by 240 dp screen keeps few rows visible, so scrolling to the last item reaches
     * the load-more footer.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void loadMoreAppendsPagesThenEnds() {
        // With a page size of 2, successive pages bring the list to 2, 4 and then 5 orders; the
        // last page is short because only five orders match.
        params.put("pageSize", "2");
        start(true);
        for (int size : new int[]{4, 5}) {
            // Scrolling to the last adapter position shows the footer, which asks for the next
            // page.
            list().scrollToPosition(adapter().getItemCount() - 1);
            TestEnv.await(() -> adapter().getData().size() == size);
        }
        assertEquals(List.of(1001L, 1002L, 1003L, 1004L, 1005L), ids());
        list().scrollToPosition(adapter().getItemCount() - 1);
        // Position 5 is the footer that follows five orders, and its text must become the
        // end-of-data message once paging has ended.
        TestEnv.await(() -> list().findViewHolderForAdapterPosition(5) != null
                && "没有更多数据".equals(((TextView) row(5)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void failedPageIsAskedAgainAndANewFilterPagesFromItsStart() throws Exception {
        params.put("pageSize", "2");
        start(true);
        String url = HttpUrlConstant.ORDER_BILL_URL;
        // A closed port makes the next page request fail, so the footer at position 2 shows its
        // retry text. Restoring the URL before the click lets the retry bring in 1003 and 1004.
        HttpUrlConstant.ORDER_BILL_URL = OrderFixtures.unreachable() + "/app/v2/bills";
        list().scrollToPosition(adapter().getItemCount() - 1);
        TestEnv.await(() -> list().findViewHolderForAdapterPosition(2) != null
                && "加载失败，点击重试".equals(((TextView) row(2)).getText().toString()));
        HttpUrlConstant.ORDER_BILL_URL = url;
        row(2).performClick();
        TestEnv.await(() -> ids().equals(List.of(1001L, 1002L, 1003L, 1004L)));

        // The filter menu and the date picker it opens are separate popup windows, so each is
        // fetched as the latest one right after the click that shows it.
        activity.findViewById(R.id.main_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.rb_custom).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Going 80 days back reaches beyond the 30-day window, and rb_pass narrows the status. The
        // new query pages from its start, so only 1004 and 1005 show until the next scroll appends
        // 1006 and 1007.
        LocalDate from = LocalDate.now().minusDays(80);
        ((DatePicker) picker.findViewById(R.id.date_start)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.findViewById(R.id.date_confirm).performClick();
        menu.findViewById(R.id.rb_pass).performClick();
        menu.findViewById(R.id.btn_confirm).performClick();
        TestEnv.await(() -> ids().equals(List.of(1004L, 1005L)));
        list().scrollToPosition(adapter().getItemCount() - 1);
        TestEnv.await(() -> ids().equals(List.of(1004L, 1005L, 1006L, 1007L)));
    }

    @Test
    public void filterConfirmReloads() {
        start(true);
        activity.findViewById(R.id.main_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.rb_seven).performClick();
        menu.findViewById(R.id.rb_fail).performClick();
        menu.findViewById(R.id.btn_confirm).performClick();

        // The seven-day range combined with rb_fail leaves only order 1003, and the date label
        // switches to the seven-day caption.
        TestEnv.await(() -> ids().equals(List.of(1003L)));
        assertEquals("近7天", text(list().getRootView(), R.id.tv_select_date));
    }

    @Test
    public void paymentTermTitlesTheBill() {
        // The term is last month written as the year, a dot and the unpadded month; the same parts
        // build the expected toolbar title.
        YearMonth term = YearMonth.now().minusMonths(1);
        params.put("status", "INNER_APPROVED");
        params.put("paymentTerm", term.getYear() + "." + term.getMonthValue());
        start(false);
        assertEquals(List.of(1006L, 1007L), ids());
        assertEquals(term.getYear() + "年" + term.getMonthValue() + "月账单",
                text(list().getRootView(), R.id.toorbar_title));
        // With a payment term the date row is hidden, and start(false) sends no date window.
        assertEquals(View.GONE, activity.findViewById(R.id.date_layout).getVisibility());
    }
}
