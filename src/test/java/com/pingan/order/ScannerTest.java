/*
 * Checks how the scanner screen turns a code into a coupon fetch and the next screen. A code
 * arrives either scanned, through handleResult with a ZXing Result, or typed into the field and
 * sent with the confirm button. Each test logs in and builds a fresh ScannerActivity. A successful
 * fetch starts OrderConfirmActivity or GiftSelectActivity with the parsed CouponDto under
 * coupon_info, while bad input and server errors show toasts and start nothing.
 */
package com.pingan.order;

import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.ui.activity.GiftSelectActivity;
import com.pingan.order.ui.activity.OrderConfirmActivity;
import com.pingan.order.ui.activity.ScannerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    static {
        TestEnv.server();
    }

    private ScannerActivity activity;
    private EditText field;

    @Before
    public void setUp() {
        TestEnv.login();
        activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        field = activity.findViewById(R.id.scanner_code);
    }

    private Intent nextScreen() {
        // Fetches run asynchronously, so this waits until a started activity is recorded before
        // taking it off the queue.
        TestEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void submit(String code) {
        field.setText(code);
        activity.findViewById(R.id.btnCofirm).performClick();
    }

    @Test
    public void scannedCodeIsFetchedAndOpensConfirmation() {
        List<String[]> sent = OrderFixtures.recordRequests();
        // The code arrives in lower case; the field keeps it as given, while the recorded URL
        // shows the request path carrying it upper-cased.
        activity.handleResult(new Result("cyy8k2m4q7", null, null, BarcodeFormat.QR_CODE));

        assertEquals("cyy8k2m4q7", field.getText().toString());
        Intent next = nextScreen();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        CouponDto coupon = next.getParcelableExtra("coupon_info");
        assertEquals(CouponDto.VAS_CYY, coupon.source);
        assertEquals("CYY8K2M4Q7", coupon.vasCYY.verificationCode);
        assertEquals("粤B12345", coupon.vasCYY.plateNumber);
        assertTrue(sent.get(0)[0].contains("/v2/coupons/CYY8K2M4Q7?"));

        // A second scan of the same code must start nothing. The await on a condition that is
        // already true serves as a pause before that check.
        activity.handleResult(new Result("cyy8k2m4q7", null, null, BarcodeFormat.QR_CODE));
        TestEnv.await(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typedGiftPackageCodeIsShownUpperCaseAndOpensGiftSelection() {
        submit("pah5t8w2x6");

        // The field keeps the typed text but shows it upper-cased through its transformation
        // method, so the assertion reads the transformed text rather than getText.
        assertEquals("PAH5T8W2X6", field.getTransformationMethod()
                .getTransformation(field.getText(), field).toString());
        Intent next = nextScreen();
        assertEquals(GiftSelectActivity.class.getName(), next.getComponent().getClassName());
        CouponDto coupon = next.getParcelableExtra("coupon_info");
        assertEquals(CouponDto.VAS_PAHCZ, coupon.source);
        // A gift-package coupon carries a gifts list, and this code is expected to hold three.
        assertEquals(3, coupon.vasPAHCZ.gifts.size());
    }

    @Test
    public void malformedCodesAreRejectedBeforeAnyFetch() {
        // A 100-character code, a code with a hyphen, one in non-Latin letters and an empty one
        // must each be refused without a fetch. The toast is reset for each case so a stale toast
        // cannot pass, and the code itself is the assertion message that tells which case failed.
        String hundred = "A".repeat(100);
        for (String bad : new String[]{hundred, "CYY-8K2M4Q7", "券码", ""}) {
            ShadowToast.reset();
            submit(bad);
            assertEquals(bad, "二维码无法识别", ShadowToast.getTextOfLatestToast());
        }
        TestEnv.await(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownAndUsedCodesShowTheServersMessage() {
        // At 99 characters the code passes the local checks, unlike the 100-character one above,
        // so it reaches the server and shows the server's not-found message.
        submit("a".repeat(99));
        TestEnv.await(() -> "券码不存在".equals(ShadowToast.getTextOfLatestToast()));

        submit("cyy0used01");
        TestEnv.await(() -> "该券码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
