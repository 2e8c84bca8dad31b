/*
 * Supplies the shared steps the order tests build on. Requests sent through the app's OkHttp
 * client can be captured into one static list. App callbacks are turned into plain return values
 * by waiting on TestEnv.await. Objects are passed through a Parcel, so tests see them in the form
 * they take after crossing an intent. Other helpers produce what the flows need on disk and on
 * screen: a camera-like JPEG, a port with nothing listening, and a RecyclerView forced through
 * layout so that its row views exist.
 */
package com.pingan.order;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pingan.TestEnv;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.request.CouponDetailBiz;
import com.pingan.user.session.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the order-flow tests. */
final class OrderFixtures {

    /**
     * This list is shared by every caller, and each recordRequests call empties it, so a test sees
     * only traffic recorded after its own call.
     */
    private static final List<String[]> SENT = new CopyOnWriteArrayList<>();
    /**
     * Guards the shared client so the interceptor is added once; a second one would record every
     * request twice.
     */
    private static boolean recording;

    /** Records the app's backend requests as {url, body}, from now on. */
    static List<String[]> recordRequests() {
        if (!recording) {
            recording = true;
            OkHttpHelper.getClient().interceptors().add(chain -> {
                Buffer body = new Buffer();
                // Requests without a body, such as GETs, are recorded with an empty string as
                // their body.
                if (chain.request().body() != null) {
                    chain.request().body().writeTo(body);
                }
                SENT.add(new String[]{chain.request().urlString(), body.readUtf8()});
                return chain.proceed(chain.request());
            });
        }
        SENT.clear();
        return SENT;
    }

    /** Runs an app request and waits for its result. */
    static <T> T load(Consumer<OnLoadListener<T>> request) {
        // Holds either the data or an AssertionError built from the failure info, and a non-null
        // value is what ends the wait. A success that delivers null leaves it empty, so the wait
        // cannot end on its own condition.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new OnLoadListener<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFail(long errorCode, String info) {
                result.set(new AssertionError(info));
            }
        });
        TestEnv.await(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            // Rethrown on the test thread, so a backend failure fails the calling test with the
            // server's info as its message.
            throw (AssertionError) result.get();
        }
        @SuppressWarnings("unchecked") T data = (T) result.get();
        return data;
    }

    static CouponDto coupon(String code) {
        // The fetched coupon is parceled and read back, so tests check the same form a coupon
        // takes after passing through an intent extra.
        return parcel(load(l -> new CouponDetailBiz().fetchCoupon(SessionManager.getInstance().getToken(), code, l)));
    }

    static <T extends Parcelable> T parcel(T value) {
        Parcel p = Parcel.obtain();
        try {
            p.writeParcelable(value, 0);
            // Rewinding to 0 is needed before the read, or reading would start past the data just
            // written; the value's own class loader lets the concrete Parcelable type be found.
            p.setDataPosition(0);
            return p.readParcelable(value.getClass().getClassLoader());
        } finally {
            // Recycled in finally, so the Parcel is returned even when the read throws.
            p.recycle();
        }
    }

    /** A noisy JPEG, as a camera would leave it (native graphics). */
    static File jpeg(File file, int width, int height) throws IOException {
        // Seeded from the size, so the same dimensions always give the same pixels; for 800 by 600
        // the seed is 800*31+600 = 25400.
        Random random = new Random(width * 31 + height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int v = 60 + random.nextInt(60);
            // Each pixel is opaque, with channels taken from one random v in 60..119: red v/2,
            // green v and blue v+100. For v=60 that is 30, 60 and 160, and blue peaks at 219, so
            // no channel spills out of its byte.
            pixels[i] = 0xFF000000 | (v / 2 << 16) | (v << 8) | (v + 100);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Missing parent folders are created because the path comes from the app and need not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A root on this machine where nothing listens: requests to it fail. */
    static String unreachable() throws IOException {
        // Binding to port 0 gets a free port from the system, and closing the socket at once
        // leaves that port with no listener, so connections to it are refused until something else
        // takes it.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Lays the list out and returns the row view at that position. */
    static View row(RecyclerView list, int position) {
        // Pending main-looper work runs first so the adapter holds its data before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 1920 measure and layout make the list bind its rows; without them
        // findViewHolderForAdapterPosition finds no holder and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
