/*
 * Robolectric tests for request, upload, download, filter and parcel rules, run against the local
 * server that TestEnv starts in the static block. Asynchronous results pass through one
 * AtomicReference: listeners call onMain, which records the value, or a marker when called off the
 * main thread. next() waits for a value and clears it, so each call takes exactly one result.
 * Tests that need a session call TestEnv.login first, and the upload tests swap the upload host
 * through a system property and reset the uploader's cached manager.
 */
package com.pingan.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.Gson;
import com.pingan.R;
import com.pingan.TestEnv;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.location.QiniuUploader;
import com.pingan.common.widget.MenuPopWindow;
import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.libs.okhttp.biz.QiniuTokenBiz;
import com.pingan.libs.okhttp.entity.Progress;
import com.pingan.libs.okhttp.listener.DownloadListener;
import com.pingan.libs.okhttp.listener.UploadPicListener;
import com.pingan.order.dto.AccountDto;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.dto.StatusType;
import com.pingan.order.request.AccountStatsBiz;
import com.pingan.order.request.OrderDetailBiz;
import com.pingan.order.request.SettlementTotalBiz;
import com.pingan.update.dto.NewAppInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static {
        // Runs when the class loads, before any test touches app classes, so those classes read
        // the server's addresses from the system properties.
        TestEnv.server();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> result = new AtomicReference<>();

    private Object next() {
        TestEnv.await(() -> result.get() != null);
        // Clearing while taking means a later next() waits for a new result instead of returning
        // the old one.
        return result.getAndSet(null);
    }

    private void onMain(Object value) {
        // A callback on another thread is recorded as a marker string, so any assertion on the
        // value fails and shows that text.
        result.set(Looper.myLooper() == Looper.getMainLooper() ? value : "off the main thread");
    }

    private final OnLoadListener loadListener = new OnLoadListener<Object>() {
        public void onSuccess(Object data) { onMain(data); }
        // Failures are recorded as the code and the message joined by a space, such as code 0 with
        // its message in the unreachable-server test.
        public void onFail(long code, String info) { onMain(code + " " + info); }
    };

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String daysAgo(int n) {
        // LocalDate prints as yyyy-MM-dd, so each boundary is that date followed by midnight, the
        // format the filter reports.
        return LocalDate.now().minusDays(n) + " 00:00:00";
    }

    private Object confirm(View menu) {
        menu.findViewById(R.id.btn_confirm).performClick();
        // The filter listener runs inside the click, so the result is read at once without
        // waiting.
        return result.getAndSet(null);
    }

    @Test
    public void filterDatesAndLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two arguments select the initial day and status options, which the first
        // confirm reports back as positions 1 and 2.
        MenuPopWindow filter = new MenuPopWindow(activity, activity.findViewById(android.R.id.content), 1, 2);
        filter.setOnFilterListener((dayPos, start, end, statusPos, status, label) ->
                result.set(List.of(dayPos, start, end, statusPos, status, label)));
        filter.showAtLocation(0, 0, 0);
        View menu = latestPopup();

        // With no changes the filter reports seven days back to today at midnight, status position
        // 2 and the seven-day label.
        assertEquals(List.of(1, daysAgo(7), daysAgo(0), 2, StatusType.INNER_APPROVED, "近7天"), confirm(menu));
        menu.findViewById(R.id.rb_thirty).performClick();
        menu.findViewById(R.id.rb_wait).performClick();
        // Both choices take effect together: day position 2 spans thirty days, and status position
        // 1 maps to TO_APPROVED.
        assertEquals(List.of(2, daysAgo(30), daysAgo(0), 1, StatusType.TO_APPROVED, "近30天"), confirm(menu));

        // Choosing the custom range opens a second popup holding two date pickers, and that popup
        // becomes the latest one.
        menu.findViewById(R.id.rb_custom).performClick();
        View picker = latestPopup();
        ((DatePicker) picker.findViewById(R.id.date_start)).updateDate(2024, 0, 5);
        ((DatePicker) picker.findViewById(R.id.date_end)).updateDate(2024, 11, 31);
        // DatePicker months count from zero, so 0 and 11 mean January and December. Confirming
        // fills the range and a label joining both dates with " - ", while the status stays at
        // position 1 from the step before.
        picker.findViewById(R.id.date_confirm).performClick();
        assertEquals(List.of(3, "2024-01-05 00:00:00", "2024-12-31 00:00:00", 1, StatusType.TO_APPROVED,
                "2024-01-05 - 2024-12-31"), confirm(menu));
    }

    @Test
    public void settlementTotalIsUnsettledAmount() {
        TestEnv.login();
        // Both requests below need a logged-in session, so login runs first.
        new SettlementTotalBiz().getTotal(loadListener);
        String total = (String) next();
        new AccountStatsBiz().getCount(loadListener);
        // The total arrives as a string and must exactly equal the unsettled amount from the
        // account statistics, with a delta of 0.
        assertEquals(((AccountDto) next()).unsettleAmount, Double.parseDouble(total), 0);
    }

    @Test
    public void unreachableServerFailsWithCodeZero() throws Exception {
        String saved = HttpUrlConstant.ORDER_BILL_URL;
        // Binding a socket to port 0 and closing it at once gives a local port with nothing
        // listening, so the request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpUrlConstant.ORDER_BILL_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/app/v2/bills";
        }
        new OrderDetailBiz().fetchOrderDetail(1001, "t", loadListener);
        // The shared static URL is put back right after the call is issued, so other tests keep
        // the real address. The failure is then expected with code 0 and the order-detail failure
        // message.
        HttpUrlConstant.ORDER_BILL_URL = saved;
        assertEquals("0 加载订单详情失败", next());
    }

    @Test
    public void downloadWritesFileWithProgress() {
        List<Progress> progress = new ArrayList<>();
        OkHttpHelper.download("http://127.0.0.1:" + TestEnv.server().port() + "/download/update-1.5.0.apk",
                new DownloadListener(context.getCacheDir().getPath(), "update.apk") {
                    public void onSuccess(File file) { onMain(file); }
                    public void onFailure(Exception e) { onMain(e); }
                    public void onUIProgress(Progress p) { progress.add(p); }
                });
        // The served file is 64 KiB, that is 65536 bytes, written to the cache directory as
        // update.apk.
        assertEquals(64 * 1024, ((File) next()).length());
        // Progress may repeat a count but must never go back.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i).getCurrentBytes() >= progress.get(i - 1).getCurrentBytes());
        }
        Progress last = progress.get(progress.size() - 1);
        // The last report must be marked finished, with both current and total at the full 65536
        // bytes.
        assertTrue(last.isFinish() && last.getCurrentBytes() == 64 * 1024 && last.getTotalBytes() == 64 * 1024);
    }

    private String upload(String domain, String token, File file) {
        // Uploads under the prefix "T"; success reports the file's URL and failure reports the
        // numeric code.
        QiniuUploader.uploadPic(context, domain, token, "T", file, new UploadPicListener() {
            public void onComplete(String url) { onMain(url); }
            public void onFail(int code, String msg) { onMain(code); }
        });
        // String.valueOf turns either a URL or an Integer code into text, so callers compare codes
        // such as "401" or "406" as strings.
        return String.valueOf(next());
    }

    @Test
    public void qiniuExistingKeyIsSuccess() throws Exception {
        new QiniuTokenBiz().getToken(loadListener);
        JSONObject keys = (JSONObject) next();
        String domain = keys.getString("domain");
        // The token is split at ":" so the third upload can alter its middle part; the test
        // expects exactly three parts.
        String[] token = keys.getString("token").split(":");
        File file = new File(context.getCacheDir(), "v.jpg");
        // The expected address is the domain, a fixed path, the "T" prefix and the file name.
        String url = domain + "/img/agency/coupon/T/v.jpg";

        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Uploading to the same key twice, the second time with different bytes, must succeed both
        // times with the same URL.
        assertEquals(url, upload(domain, String.join(":", token), file));
        Files.write(file.toPath(), new byte[]{4, 5, 6, 7});
        assertEquals(url, upload(domain, String.join(":", token), file));
        // An "x" put before the second part spoils the token, and the upload fails with 401.
        assertEquals("401", upload(domain, token[0] + ":x" + token[1] + ":" + token[2], file));
    }

    @Test
    public void qiniu406IsUploadedAgainOnceThenFails() throws Exception {
        new QiniuTokenBiz().getToken(loadListener);
        String token = ((JSONObject) next()).getString("token");
        AtomicInteger posts = new AtomicInteger();
        // Every request to this server gets a 406 with a crc32 error body. The request id header
        // numbers each reply, and posts counts them.
        HttpServer crcMismatch = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        crcMismatch.createContext("/", ex -> {
            byte[] body = "{\"error\":\"crc32 not match\"}".getBytes();
            ex.getResponseHeaders().add("X-Reqid", "r" + posts.incrementAndGet());
            ex.sendResponseHeaders(406, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        crcMismatch.start();
        String host = System.getProperty("tspa.qiniu.uphost");
        // uploadManager is a private static field. The test sets it to null before and after the
        // upload so that the upload in between uses the changed host property.
        Field manager = QiniuUploader.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        try {
            System.setProperty("tspa.qiniu.uphost", "127.0.0.1:" + crcMismatch.getAddress().getPort());
            manager.set(null, null);
            File file = new File(context.getCacheDir(), "crc.jpg");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            // The 406 reaches the listener as the failure code.
            assertEquals("406", upload("http://d", token, file));
            int sent = posts.get();
            // At least two posts show the upload was sent again after the first 406.
            assertTrue(sent >= 2);
            Thread.sleep(300);
            // After 300 ms the count is unchanged, so no further tries ran after the failure was
            // reported.
            assertEquals(sent, posts.get());
        } finally {
            // The original host and a reset manager are restored even when an assertion fails, so
            // later upload tests reach the usual host.
            System.setProperty("tspa.qiniu.uphost", host);
            manager.set(null, null);
            crcMismatch.stop(0);
        }
    }

    private static <T extends Parcelable> T roundTrip(Class<T> type, String json, Parcelable.Creator<T> creator) {
        // Gson reads the relaxed JSON used below, which has unquoted names and single quotes.
        T value = new Gson().fromJson(json, type);
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The parcel is rewound so the creator reads from the start.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // A read position equal to the data size means the reader consumed exactly the bytes the
        // writer wrote.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        // Comparing the Gson output of both objects checks that every serialized field survives
        // the trip, nested lists and objects included.
        assertEquals(new Gson().toJson(value), new Gson().toJson(copy));
        return copy;
    }

    @Test
    public void parcelRoundTrips() {
        // Includes a list of assets, one with an unknown command type, and a nested comment with a
        // fractional score.
        roundTrip(OrderDto.class, "{id:1003,serviceId:11,createDt:'c',price:'35.00',"
                + "thumbnailUrl:'t',plateNumber:'p',serviceName:'s',verificationCode:'v',approvedDt:'a',"
                + "approvedComment:'ac',paymentTerm:'2024.6',status:'INNER_FALED',assets:[{id:1,picUrl:'u1',"
                + "commandType:'IMG'},{id:2,picUrl:'u2',commandType:'X'}],"
                + "comment:{userName:'n',comment:'好',createDt:'d',score:4.5}}", OrderDto.CREATOR);

        // A coupon carrying both nested objects, one of them with a gift list.
        roundTrip(CouponDto.class, "{source:'VAS_PAHCZ',vasCYY:{id:502,name:'n',summary:'s',"
                + "type:'money',remark:'r',status:'UNUSED',verificationCode:'v',plateNumber:'p'},"
                + "vasPAHCZ:{verificationCode:'PAH',cellphone:'139',plateNumber:'粤B',type:'V_3',totalCount:5,"
                + "duplicate:'T',gifts:[{name:'g1',count:2,selected:'selected',giftCode:'G1',settlementPrice:30.5,"
                + "couponOrderId:'o',couponProdGroupId:'pg',productId:'pr',orderItemId:'oi',packageName:'pk'}]}}", CouponDto.CREATOR);

        String app = "{id:'27',version:'1.5.0',description:'d',range:'ALL',status:'RELEASED',tellPhones:'t',downloadUrl:'u'";
        // An absent isEnforced stays null after the trip and false stays false, so the parcel
        // keeps all three states of a Boolean apart.
        assertNull(roundTrip(NewAppInfo.class, app + "}", NewAppInfo.CREATOR).isEnforced);
        assertFalse(roundTrip(NewAppInfo.class, app + ",isEnforced:false}", NewAppInfo.CREATOR).isEnforced);
    }
}
