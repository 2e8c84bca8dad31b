/*
 * Shared setup for the Robolectric tests. server() starts one local server lazily and writes its
 * address into system properties. await() pumps the main looper while replies come in on other
 * threads. login() calls server() itself, drives the app's verify-code and login requests against
 * that server, and stores the resulting session in memory and in preferences.
 */
package com.pingan;

import android.os.Looper;

import com.pingan.common.app.TspaApplication;
import com.pingan.user.account.UserBiz;
import com.pingan.user.account.VerifyCodeBiz;
import com.pingan.user.callback.LoginCallback;
import com.pingan.user.session.SessionManager;
import com.pingan.util.PrefUtil;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per test JVM (surefire forks one per test class) and points the
 * app's address settings at it, before any app class reads them.
 */
public final class TestEnv {

    public static final String PHONE = "13800138000";

    /**
     * There is one server per JVM; synchronized access keeps two threads from starting two of
     * them.
     */
    private static StandInServer server;

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back through port() to
                // build the addresses below.
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String host = "127.0.0.1:" + server.port();
            System.setProperty("tspa.webroot", "http://" + host + "/app");
            System.setProperty("tspa.updateroot", "http://" + host);
            System.setProperty("tspa.qiniu.uphost", host);
        }
        return server;
    }

    /** Runs the main looper until done holds (replies arrive from other threads). */
    public static void await(BooleanSupplier done) {
        // Gives up after 1000 rounds of about 10 ms each, roughly ten seconds. It then idles once
        // more and checks one last time, so a reply that arrived during the last sleep still
        // counts.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Callbacks posted to the main thread run only when the test idles its looper, so each
            // round drains them before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs the agency in through the app's own request classes and stores the session as login does. */
    public static String login() {
        server();
        AtomicReference<String> token = new AtomicReference<>();
        new VerifyCodeBiz().sendVerifyCode(PHONE, new com.pingan.common.listener.OnLoadListener<Long>() {
            @Override
            public void onSuccess(Long data) {
                // The code is read from what the server received with the verify-code request, so
                // login can only start inside this success callback.
                new UserBiz().login(PHONE, server.sentCode(PHONE), new LoginCallback() {
                    @Override
                    public void onSuccess(String data) {
                        token.set(data);
                    }

                    @Override
                    public void onFail(long errorCode, String info) {
                        // Every outcome sets the same reference, so the await below also ends on
                        // failure; a failure leaves a "fail:" string where the token would be.
                        token.set("fail:" + info);
                    }
                });
            }

            @Override
            public void onFail(long errorCode, String info) {
                token.set("fail:" + info);
            }
        });
        await(() -> token.get() != null);
        // The token and phone go into both the in-memory session and the preferences file under
        // "token" and "regPhone".
        SessionManager.getInstance().setLoggedIn(true);
        SessionManager.getInstance().setPhone(PHONE);
        SessionManager.getInstance().setToken(token.get());
        PrefUtil.getInstance(TspaApplication.getInstance()).putString("token", token.get());
        PrefUtil.getInstance(TspaApplication.getInstance()).putString("regPhone", PHONE);
        return token.get();
    }
}
