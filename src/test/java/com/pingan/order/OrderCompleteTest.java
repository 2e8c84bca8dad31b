/*
 * Robolectric tests of the screen shown after a coupon is verified. Each test builds the screen
 * from RESPONSE, parsed by Gson (lenient, so single quotes are accepted) and passed through
 * OrderFixtures.parcel before being put in the intent. The main test adds a voucher photo through
 * the camera-for-result path twice. The first attempt goes to an unreachable token URL and must
 * fail cleanly. The second must compress the file to at most 150,000 bytes, upload it, and
 * register it with order 1001 on the server. The other tests check that every exit returns to
 * MainActivity and that the response keeps its fields across a Parcel.
 */
package com.pingan.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.entity.ConfirmCouponResponse;
import com.pingan.order.request.OrderDetailBiz;
import com.pingan.order.ui.activity.OrderCompleteActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.util.PrefUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderCompleteTest {

    static {
        TestEnv.server();
    }

    private static final String RESPONSE = "{'name':'标准洗车（5座）','plateNumber':'粤B12345',"
            + "'verificationTime':'2024-05-06 09:32:10','verificationCode':'CYY4H7K2M9','orderIds':[1001],"
            + "'assets':[{'id':1,'picUrl':'/files/seed/1001-1.png','commandType':'IMG'},{'id':9,'picUrl':'/x.png'}]}";

    @Before
    public void setUp() {
        TestEnv.login();
    }

    private OrderCompleteActivity start() {
        ConfirmCouponResponse response = OrderFixtures.parcel(new Gson().fromJson(RESPONSE, ConfirmCouponResponse.class));
        Intent intent = new Intent().putExtra("confirm_coupon_response", response);
        return Robolectric.buildActivity(OrderCompleteActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return OrderFixtures.text(activity.findViewById(id));
    }

    @Test
    public void resultIsShownAndAddedVoucherIsRegisteredWithTheOrder() throws Exception {
        OrderCompleteActivity activity = start();
        assertEquals("标准洗车（5座）", text(activity, R.id.order_name));
        assertEquals("CYY4H7K2M9", text(activity, R.id.order_verification_code));
        assertEquals("粤B12345", text(activity, R.id.order_band));
        assertEquals("待审核", text(activity, R.id.order_status));
        RecyclerView strip = activity.findViewById(R.id.myRecyclerView);
        // Two assets give three items, so one extra item sits after them at index 2. Clicking it
        // opens the camera.
        assertEquals(3, strip.getAdapter().getItemCount());

        OrderFixtures.row(strip, 2).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Writes a 400x300 JPEG at the path the activity saved under currentFileName, as a camera
        // would.
        OrderFixtures.jpeg(new File(PrefUtil.getInstance(activity).getString("currentFileName")), 400, 300);
        String tokenUrl = HttpUrlConstant.QINIU_TOKEN_URL;
        // Swapped only around receiveResult and restored right after, so the test depends on the
        // URL being read before receiveResult returns.
        HttpUrlConstant.QINIU_TOKEN_URL = OrderFixtures.unreachable() + "/app/qiniu/gentoken";
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        HttpUrlConstant.QINIU_TOKEN_URL = tokenUrl;
        TestEnv.await(() -> "凭证上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the progress dialog is closed and the strip still has 3 items.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, strip.getAdapter().getItemCount());

        OrderFixtures.row(strip, 2).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // 1200x900 is large enough to exceed 150,000 bytes, which forces compression.
        File shot = OrderFixtures.jpeg(new File(PrefUtil.getInstance(activity).getString("currentFileName")), 1200, 900);
        long original = shot.length();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestEnv.await(() -> "凭证上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The same File is now at most 150,000 bytes, so compression rewrote the photo in place.
        assertTrue(original > 150_000 && shot.length() <= 150_000);
        assertEquals(3, activity.confirmResponse.getAssets().size());
        // Assets go from 2 to 3 and the strip from 3 to 4, with the extra item still last.
        assertEquals(4, strip.getAdapter().getItemCount());
        String url = activity.confirmResponse.getAssets().get(2).picUrl;
        // The uploaded path contains the verification code and the local file name.
        assertTrue(url, url.endsWith("/img/agency/coupon/CYY4H7K2M9/" + shot.getName()));
        // The bytes served back match the compressed file, which shows the compressed version was
        // uploaded.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), OrderFixtures.download(url));

        // A fresh detail fetch confirms the server stored the new asset at the end of the order's
        // asset list.
        OrderDto order = OrderFixtures.load(l -> new OrderDetailBiz().fetchOrderDetail(1001, SessionManager.getInstance().getToken(), l));
        assertEquals(url, order.assets.get(order.assets.size() - 1).picUrl);
    }

    @Test
    public void backButtonCloseAndBackKeyGoToHome() {
        // Values 0, 1 and 2 each try one exit on a fresh activity. Every exit must start
        // MainActivity and finish.
        for (int way = 0; way < 3; way++) {
            OrderCompleteActivity activity = start();
            if (way == 0) {
                activity.findViewById(R.id.order_back).performClick();
            } else if (way == 1) {
                activity.findViewById(R.id.left_click).performClick();
            } else {
                activity.onBackPressed();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void responseSurvivesTheParcel() {
        // Two order ids instead of one check that the whole list survives the Parcel. Comparing
        // Gson output checks every serialized field at once.
        ConfirmCouponResponse sent = new Gson().fromJson(RESPONSE.replace("[1001]", "[1009,1010]"), ConfirmCouponResponse.class);
        ConfirmCouponResponse got = OrderFixtures.parcel(sent);

        assertEquals(Arrays.asList(1009L, 1010L), got.getOrderIds());
        assertEquals(2, got.getAssets().size());
        assertEquals(new Gson().toJson(sent), new Gson().toJson(got));
    }
}
