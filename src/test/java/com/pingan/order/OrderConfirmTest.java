package com.pingan.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.dto.VasCyyDto;
import com.pingan.order.entity.ConfirmCouponResponse;
import com.pingan.order.entity.RestoreOrder;
import com.pingan.order.storage.RestoreOrderStore;
import com.pingan.order.ui.activity.OrderCompleteActivity;
import com.pingan.order.ui.activity.OrderConfirmActivity;
import com.pingan.util.PrefUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static com.pingan.order.OrderFixtures.row;
import static com.pingan.order.OrderFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderConfirmTest {

    static {
        TestEnv.server();
    }

    private File dir;

    @Before
    public void setUp() {
        TestEnv.login();
        // photo() writes its JPEGs here. The verify test later maps each uploaded URL back to a
        // file in this folder by name.
        dir = new File(app().getCacheDir(), "photos");
        // Covers every verification code the tests in this class use.
        for (String code : new String[]{"CYY8K2M4Q7", "CYY3N6P9R2", "CYY0USED01"}) {
            new RestoreOrderStore().deleteByCode(code);
        }
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private OrderConfirmActivity start(CouponDto coupon) {
        Intent intent = new Intent().putExtra("coupon_info", coupon);
        return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
    }

    private String photo(String name) throws Exception {
        return "file://" + OrderFixtures.jpeg(new File(dir, name), 320, 240).getAbsolutePath();
    }

    private static RestoreOrder draft(String code) {
        return new RestoreOrderStore().findByCode(code);
    }

    private static String progressTitle() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_title));
    }

    @Test
    public void photosAreUploadedAndCouponConfirmedWithDeviceInfoAndLocation() throws Exception {
        PrefUtil prefs = PrefUtil.getInstance(app());
        // Stored as strings. The verify body must carry these exact coordinates, checked with zero
        // tolerance.
        prefs.putString("bd_lat", "22.5431");
        prefs.putString("bd_lng", "113.9345");
        OrderConfirmActivity activity = start(OrderFixtures.coupon("CYY8K2M4Q7"));
        assertEquals("兑换码：CYY8K2M4Q7", text(activity.findViewById(R.id.confirm_code)));
        ViewGroup top = activity.findViewById(R.id.confirm_top_layout);
        int rows = top.getChildCount();
        // The plate line is the second-to-last row of the top layout, and the product and count
        // line is the last.
        assertEquals("车牌号：粤B12345 （仅限此车辆使用）", text(top.getChildAt(rows - 2)));
        assertEquals("标准洗车（5座）     1次", text(top.getChildAt(rows - 1)));

        // 200 characters is the longest remark accepted; the length test shows that 201 is
        // rejected.
        String remark = "洗".repeat(200);
        activity.remarkEdit.setText(remark);
        List<String> photos = Arrays.asList(photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));
        for (String p : photos) {
            activity.onImageCaptured(p);
        }
        // Each capture updates the draft immediately, keeping the capture order.
        assertEquals(photos, draft("CYY8K2M4Q7").getImgs());
        assertEquals(remark, draft("CYY8K2M4Q7").getRemark());

        // Taken before the click so it records only the requests the confirm makes. Each entry
        // holds the URL at index 0 and the body at index 1.
        List<String[]> sent = OrderFixtures.recordRequests();
        activity.findViewById(R.id.btn_confirm).performClick();
        // Set synchronously by the click, before any upload completes.
        assertEquals("凭证上传中(0%)", progressTitle());
        TestEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCompleteActivity.class.getName(), next.getComponent().getClassName());
        ConfirmCouponResponse response = next.getParcelableExtra("confirm_coupon_response");
        assertEquals("CYY8K2M4Q7", response.getVerificationCode());
        assertEquals(1, response.getOrderIds().size());
        assertEquals(3, response.getAssets().size());
        assertTrue(activity.isFinishing());
        // The draft is deleted once verification succeeds.
        assertNull(draft("CYY8K2M4Q7"));
        // The last progress title set before the next screen opened reads 66%, not 100%.
        assertEquals("凭证上传中(66%)", progressTitle());

        JsonObject body = JsonParser.parseString(sent.stream()
                .filter(r -> r[0].endsWith("/v2/coupons/CYY8K2M4Q7/verify")).findFirst().get()[1]).getAsJsonObject();
        assertEquals(22.5431, body.getAsJsonObject("point").get("lat").getAsDouble(), 0);
        assertEquals(113.9345, body.getAsJsonObject("point").get("lng").getAsDouble(), 0);
        JsonObject submit = body.getAsJsonObject("verifyData").getAsJsonObject("submitReq");
        assertEquals("AGENCY", submit.get("operationRole").getAsString());
        assertTrue(submit.get("phoneOs").getAsString().startsWith("Android "));
        assertFalse(submit.get("appVersion").getAsString().isEmpty());
        assertEquals(remark, submit.get("remark").getAsString());
        assertEquals(3, submit.getAsJsonArray("images").size());
        for (int i = 0; i < 3; i++) {
            String url = submit.getAsJsonArray("images").get(i).getAsString();
            // Each URL's last segment equals the local file name, so each upload is checked byte
            // for byte against the file it came from.
            File local = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            assertArrayEquals(url, Files.readAllBytes(local.toPath()), OrderFixtures.download(url));
        }
    }

    @Test
    public void usedCodeShowsTheServersMessageAndRetryDoesNotUploadAgain() throws Exception {
        // Built by hand with the VAS_CYY source and a code the server answers as already used,
        // then passed through a Parcel like the fixtures.
        CouponDto used = new CouponDto();
        used.source = CouponDto.VAS_CYY;
        used.vasCYY = new VasCyyDto();
        used.vasCYY.id = 503L;
        used.vasCYY.verificationCode = "CYY0USED01";
        OrderConfirmActivity activity = start(OrderFixtures.parcel(used));
        activity.onImageCaptured(photo("used.jpg"));

        activity.findViewById(R.id.btn_confirm).performClick();
        TestEnv.await(() -> "该券码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed verify keeps the draft along with its photo.
        assertEquals(1, draft("CYY0USED01").getImgs().size());

        ShadowToast.reset();
        List<String[]> sent = OrderFixtures.recordRequests();
        activity.findViewById(R.id.btn_confirm).performClick();
        // The retry starts at 95% and sends a single request, the verify call. That shows the URLs
        // from the first attempt are reused rather than uploaded again.
        assertEquals("凭证上传中(95%)", progressTitle());
        TestEnv.await(() -> "该券码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0)[0].endsWith("/verify"));

        ShadowToast.reset();
        activity.onImageCaptured(photo("more.jpg"));
        activity.findViewById(R.id.btn_confirm).performClick();
        TestEnv.await(() -> "该券码已使用".equals(ShadowToast.getTextOfLatestToast()));
        // The request after the retry carries 2 images: the earlier one plus the newly captured
        // photo.
        assertEquals(2, JsonParser.parseString(sent.get(1)[1]).getAsJsonObject().getAsJsonObject("verifyData")
                .getAsJsonObject("submitReq").getAsJsonArray("images").size());
    }

    @Test
    public void missingCouponIsReportedAndBackStillLeaves() {
        // Built with no coupon extra: the screen reports it with a toast but still finishes on
        // Back.
        OrderConfirmActivity activity = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
        assertEquals("券码信息为空", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draftIsRestoredForTheSameCodeFollowsRemovalAndIsDroppedOnLeaving() throws Exception {
        CouponDto coupon = OrderFixtures.coupon("CYY3N6P9R2");
        OrderConfirmActivity first = start(coupon);
        first.remarkEdit.setText("车主要求加洗轮毂");
        String kept = photo("kept.jpg");
        String removed = photo("removed.jpg");
        first.onImageCaptured(removed);
        first.onImageCaptured(kept);

        // A second screen for the same code restores the paths in capture order and the remark
        // from the draft.
        OrderConfirmActivity second = start(coupon);
        assertEquals(Arrays.asList(removed, kept), second.imageAdapter.getPaths());
        assertEquals("车主要求加洗轮毂", second.remarkEdit.getText().toString());

        RecyclerView grid = second.findViewById(R.id.myRecyclerView);
        // Clearing a photo deletes its file from disk and from the draft. Two items remain: the
        // kept photo and the add item.
        row(grid, 0).findViewById(R.id.item_clear).performClick();
        assertFalse(new File(removed.substring("file://".length())).exists());
        assertEquals(Arrays.asList(kept), draft("CYY3N6P9R2").getImgs());
        assertEquals(2, grid.getAdapter().getItemCount());

        // Leaving with Back drops the draft.
        second.onBackPressed();
        assertNull(draft("CYY3N6P9R2"));

        // The first screen is still open. Its new capture writes a draft again, and the toolbar
        // back removes it once more.
        first.onImageCaptured(photo("again.jpg"));
        first.findViewById(R.id.left_click).performClick();
        assertNull(draft("CYY3N6P9R2"));
        assertTrue(first.isFinishing());
    }

    @Test
    public void remarkOver200CharsIsRejectedBeforeThePhotoCheck() {
        OrderConfirmActivity activity = start(OrderFixtures.coupon("CYY3N6P9R2"));
        String remark = "a".repeat(200);

        // No photo has been added, so getting the remark toast proves the length check runs before
        // the photo check.
        activity.remarkEdit.setText(remark + "a");
        activity.findViewById(R.id.btn_confirm).performClick();
        TestEnv.await(() -> "备注长度不能大于200个字符".equals(ShadowToast.getTextOfLatestToast()));

        activity.remarkEdit.setText(remark);
        activity.findViewById(R.id.btn_confirm).performClick();
        // At exactly 200 characters the remark passes, and the photo check reports next.
        TestEnv.await(() -> "请拍摄凭证照片".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraPhotoIsCompressedWatermarkedAndShown() throws Exception {
        // The address stored under bdAddress is what the watermark draws on.
        PrefUtil.getInstance(app()).putString("bdAddress", "深圳市南山区科技园");
        OrderConfirmActivity activity = start(OrderFixtures.coupon("CYY3N6P9R2"));
        RecyclerView grid = activity.findViewById(R.id.myRecyclerView);

        // With no photos, row 0 is the add item, which starts the camera for a result.
        row(grid, 0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(PrefUtil.getInstance(activity).getString("currentFileName"));
        OrderFixtures.jpeg(shot, 1200, 900);
        long original = shot.length();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The capture is rewritten in place at or under 150,000 bytes.
        assertTrue(original + " -> " + shot.length(), original > 150_000 && shot.length() <= 150_000);
        assertEquals(Arrays.asList("file://" + shot.getAbsolutePath()), activity.imageAdapter.getPaths());
        Bitmap result = BitmapFactory.decodeFile(shot.getAbsolutePath());
        int orange = 0;
        // Counts pixels in the bottom-right quarter with high red, mid-range green and low blue.
        // More than 100 such pixels are taken as the watermark.
        for (int y = result.getHeight() * 3 / 4; y < result.getHeight(); y++) {
            for (int x = result.getWidth() / 2; x < result.getWidth(); x++) {
                int c = result.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 60 && Color.green(c) < 150 && Color.blue(c) < 90) {
                    orange++;
                }
            }
        }
        assertTrue("watermark pixels: " + orange, orange > 100);

        row(grid, 1).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // An empty saved path makes the result fail: the screen shows a capture-failed toast and
        // keeps only the earlier photo.
        PrefUtil.getInstance(activity).putString("currentFileName", "");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestEnv.await(() -> "凭证图片拍摄失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, activity.imageAdapter.getPaths().size());
    }
}
