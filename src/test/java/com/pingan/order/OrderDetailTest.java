/*
 * Drives the order detail screen by order id against the test server. It checks the fields and the
 * optional comment block, the full-screen asset viewer opened from the asset list, and the photo
 * path that runs from camera intent to saved file to upload result. open() logs in, passes the id
 * as the long order_id extra and waits until the order name is filled, so every test reads views
 * only after the detail has loaded. The upload test also swaps HttpUrlConstant.QINIU_TOKEN_URL, a
 * static shared field, and puts it back before the next request.
 */
package com.pingan.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.order.ui.activity.ShowBigImageActivity;
import com.pingan.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.YearMonth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderDetailTest {

    static {
        TestEnv.server();
    }

    private OrderDetailActivity open(long id) {
        TestEnv.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", id);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestEnv.await(() -> !text(activity, R.id.order_name).isEmpty());
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts the asset list's adapter items, including the final slot that addPhoto taps to reach
     * the camera.
     */
    private static int assetSlots(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.myRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void showsOrderAndCommentIfAny() {
        OrderDetailActivity activity = open(1004);
        YearMonth now = YearMonth.now();
        assertEquals("内饰清洁", text(activity, R.id.order_name));
        assertEquals("PAH3K6M9N2", text(activity, R.id.order_verification_code));
        assertEquals("审核通过", text(activity, R.id.order_status));
        // The expected text is built from the current YearMonth with an unpadded month, so it
        // follows the clock rather than a fixed value.
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", text(activity, R.id.order_payment_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_layout).getVisibility());
        assertEquals("服务很好，洗得很干净", text(activity, R.id.comment_value));
        assertEquals(5f, ((RatingBar) activity.findViewById(R.id.order_star)).getRating(), 0f);

        // Order 1005 is expected to have no comment, so the whole block is hidden rather than
        // shown empty.
        assertEquals(View.GONE, open(1005).findViewById(R.id.comment_layout).getVisibility());
    }

    @Test
    public void tappedAssetOpensTheViewerTitledByPage() {
        OrderDetailActivity detail = open(1002);
        RecyclerView assets = detail.findViewById(R.id.myRecyclerView);
        // Robolectric records started activities instead of launching them, so the viewer is
        // rebuilt by hand from the captured intent.
        assets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ShowBigImageActivity viewer = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
        // The title reads current page over page count, counting from one, so moving the pager to
        // index 1 must change it to 2/2.
        assertEquals("1/2", text(viewer, R.id.toorbar_title));
        ((ViewPager) viewer.findViewById(R.id.show_img_view)).setCurrentItem(1);
        assertEquals("2/2", text(viewer, R.id.toorbar_title));

        // Without the order_assets_pos extra, the viewer falls back to the app name as its title.
        intent.removeExtra("order_assets_pos");
        viewer = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
        assertEquals(viewer.getString(R.string.app_name), text(viewer, R.id.toorbar_title));
    }

    private void addPhoto(OrderDetailActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.myRecyclerView);
        // The last adapter position is the slot that leads to the camera, so its index is the item
        // count minus one; with two items that is position 1.
        list.findViewHolderForAdapterPosition(assetSlots(activity) - 1).itemView.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // No camera runs, so the test writes the JPEG itself to the path the activity stored under
        // currentFileName before it delivers the result.
        OrderFixtures.jpeg(new File(PrefUtil.getPrefs(activity).getString("currentFileName", "")), 800, 600);
        // Returning RESULT_OK for the captured camera intent makes the activity take up the file
        // just written as a new photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void addedPhotoUploadsOrIsRefused() throws Exception {
        OrderDetailActivity waiting = open(1001);
        assertEquals(2, assetSlots(waiting));
        String tokenUrl = HttpUrlConstant.QINIU_TOKEN_URL;
        // A closed local port makes the first upload fail. The URL is restored right after the
        // photo is handed over, so the second attempt reaches the test server.
        HttpUrlConstant.QINIU_TOKEN_URL = OrderFixtures.unreachable() + "/app/qiniu/gentoken";
        addPhoto(waiting);
        HttpUrlConstant.QINIU_TOKEN_URL = tokenUrl;
        TestEnv.await(() -> "凭证上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        addPhoto(waiting);
        TestEnv.await(() -> "凭证上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload adds one slot, taking the list from two items to three.
        TestEnv.await(() -> assetSlots(waiting) == 3);

        OrderDetailActivity approved = open(1004);
        ((TextView) approved.findViewById(R.id.order_name)).setText("");
        addPhoto(approved);
        TestEnv.await(() -> "订单已审核，无法继续上传凭证".equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.await(() -> "内饰清洁".equals(text(approved, R.id.order_name)));
    }
}
