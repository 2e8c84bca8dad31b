/*
 * Robolectric tests for small UI and utility helpers: the drop-down menu and its adapters, the
 * Spanny span builder, the CommonUtils rules, and the routing of the splash guide pages. Each test
 * builds its own views on a plain activity. It checks visible results such as text, colours and
 * started activities rather than internal state.
 */
package com.pingan.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.common.base.adapter.DropDownAdapter;
import com.pingan.common.widget.DropDownMenu;
import com.pingan.common.widget.Spanny;
import com.pingan.order.dto.OrderPandectDto;
import com.pingan.order.menu.DropDownItemClickListener;
import com.pingan.order.ui.adapter.ServiceDropDownAdapter;
import com.pingan.splash.activity.SplashActivity;
import com.pingan.splash.adapter.SplashPagerAdapter;
import com.pingan.splash.presenter.SplashPresenter;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Resolves the colour resource ids through the activity and compares them with what the row
     * shows. The row must be a TextView with a ColorDrawable background, or a ClassCastException
     * is thrown.
     */
    private void assertColours(View row, int text, int background) {
        assertEquals(activity.getColor(text), ((TextView) row).getCurrentTextColor());
        assertEquals(activity.getColor(background), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void dropDownClickSetsTabAndSelection() {
        String[] items = {"all", "wash", "wax"};
        DropDownMenu menu = new DropDownMenu(activity);
        ListView content = new ListView(activity);
        menu.addView(content);
        DropDownAdapter adapter = new DropDownAdapter(activity, List.of(items));
        // The title "service" is what the tab shows when the first item is chosen, as the second
        // click below checks.
        DropDownItemClickListener listener = new DropDownItemClickListener(menu, adapter, "service", items);
        // The test relies on the menu holding its tab TextView at child 0, ahead of the added
        // content list.
        TextView tab = (TextView) menu.getChildAt(0);

        // Position 2 picks "wax": the tab takes the item's text, the list is hidden, and row 2 is
        // drawn in the selected colours.
        listener.onItemClick(content, null, 2, 2);
        assertEquals("wax", tab.getText().toString());
        assertEquals(View.GONE, content.getVisibility());
        assertColours(adapter.getView(2, null, content), R.color.colorAccent, R.color.check_bg);

        // Position 0 is the "all" entry. It resets the tab to the menu title instead of showing
        // the item text, while row 0 still gets the selected colours.
        listener.onItemClick(content, null, 0, 0);
        assertEquals("service", tab.getText().toString());
        assertColours(adapter.getView(0, null, content), R.color.colorAccent, R.color.check_bg);
    }

    @Test
    public void serviceDropDownFindsAndColours() {
        ArrayList<OrderPandectDto> services = new ArrayList<>();
        // Service ids 11, 12 and 13 sit at positions 0, 1 and 2, so id 12 is found at 1 and an
        // absent id gives -1.
        for (long id = 11; id <= 13; id++) {
            OrderPandectDto s = new OrderPandectDto();
            s.serviceId = id;
            services.add(s);
        }
        ServiceDropDownAdapter adapter = new ServiceDropDownAdapter(activity, services);
        assertEquals(1, adapter.findPositionByServiceId(12));
        assertEquals(-1, adapter.findPositionByServiceId(99));

        adapter.setSelectedPosition(1);
        // Only the selected row gets accent text on the check background; the other rows use the
        // unselected text colour on white.
        assertColours(adapter.getView(1, null, null), R.color.colorAccent, R.color.check_bg);
        assertColours(adapter.getView(0, null, null), R.color.drop_down_unselected, R.color.common_color_white);
    }

    @Test
    public void spannySpansCoverTheirText() {
        // StyleSpan(1) is a bold style span. count and line are separate UnderlineSpan objects, so
        // their ranges can be told apart.
        Object bold = new StyleSpan(1), line = new UnderlineSpan(), count = new UnderlineSpan();
        Spanny s = new Spanny("x").append("12", count).append("-").append("345", bold, line).append("!");
        assertEquals("x12-345!", s.toString());
        // Offsets traced from the text: "x" fills 0-1, "12" fills 1-3 with count, "-" fills 3-4,
        // "345" fills 4-7 with both bold and line, and "!" fills 7-8 with none. Each span covers
        // exactly the text appended with it, with the end exclusive.
        assertArrayEquals(new int[]{1, 3, 4, 7, 4, 7}, new int[]{s.getSpanStart(count), s.getSpanEnd(count),
                s.getSpanStart(bold), s.getSpanEnd(bold), s.getSpanStart(line), s.getSpanEnd(line)});
    }

    @Test
    public void commonUtilsRules() {
        // A leading minus and one decimal point are allowed; exponent form, a second point,
        // letters, null and the empty string are not.
        for (String yes : new String[]{"12", "-3.5"}) {
            assertTrue(yes, CommonUtils.isNumeric(yes));
        }
        for (String no : new String[]{null, "", "1e5", "1.2.3", "12a"}) {
            assertFalse(no, CommonUtils.isNumeric(no));
        }
        // These pin the compression quality chosen for three image sizes, from a small square up
        // to 1080 by 1920; the quality rises with the size.
        assertEquals(30, CommonUtils.getCompressQuality(100, 100));
        assertEquals(45, CommonUtils.getCompressQuality(720, 1280));
        assertEquals(50, CommonUtils.getCompressQuality(1080, 1920));
        // The digest is 32 lowercase hex characters with every byte padded to two digits, as the
        // 01 in the second byte shows.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
        // Bytes come out high byte first: 0x12345678 gives 0x12, 0x34, 0x56, 0x78.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, CommonUtils.intToBytes(0x12345678));
        // 255 has only its low byte set, so it catches a byte read back as -1. The negative
        // values, down to Integer.MIN_VALUE, check that the sign bit survives the round trip.
        for (int v : new int[]{255, -1, -123456789, Integer.MIN_VALUE}) {
            assertEquals(v, CommonUtils.bytesToInt(CommonUtils.intToBytes(v)));
        }
        // The .gif check ignores case, and text before the address makes it fail, so the whole
        // string must be the address.
        assertTrue(CommonUtils.isGifUrl("http://a.cn/b.GIF"));
        assertFalse(CommonUtils.isGifUrl("http://a.cn/b.png"));
        assertFalse(CommonUtils.isGifUrl("see http://a.cn/b.gif"));
        // A bare activity under Robolectric is reported as not in the foreground.
        assertFalse(CommonUtils.isCurrentAppForeground(activity));
    }

    @Test
    public void lastGuidePageRoutesToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = new ViewPager(splash);
        // Three guide images make pages 0 to 2; only the last page is expected to route anywhere.
        SplashPagerAdapter adapter = new SplashPagerAdapter(splash,
                new int[]{R.mipmap.shop_photo, R.mipmap.img_camera, R.mipmap.btn_close}, new SplashPresenter(splash));

        ((View) adapter.instantiateItem(pager, 1)).performClick();
        // getNextStartedActivity removes the intent it returns. Null here means the middle page
        // started nothing, and the next check sees only what the last page started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((View) adapter.instantiateItem(pager, 2)).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
